/*
 * Drives the shield alert feature by ticking the server and reading what each player was shown, in
 * order. Each test starts from a shield owned by alice with Bob trusted by name, carol placed one
 * block off the centre on two axes and dave forty blocks out along x, then polls once. From the
 * tests below, an outage is reported only after the confirm delay plus a poll, to the owner,
 * trusted players and (unless hidden) nearby players, and a restore sends one action bar line.
 */
package fr.galtador.shieldguard.alert;

import static example.Start.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.munur35.modum.block.entity.KalkanBlockEntity;

import fr.galtador.shieldguard.ServerConfig;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AlertTest extends fr.galtador.shieldguard.ModTest {
    /**
     * Subtitle comes before title; the 12 s is the recharge time that outage() passes to
     * setDurability.
     */
    private static final List<String> DEPLETED = List.of("subtitle: Energy depleted: recharging in 12 s", "title: Shield down");
    private KalkanBlockEntity k;

    @BeforeEach
    void placeWatchedShield() {
        k = shield(alice);
        k.trust("Bob");
        Vec3 c = Vec3.atCenterOf(k.getBlockPos());
        carol.setPos(c.add(1, 0, 1));
        dave.setPos(c.add(40, 0, 0));
        // One poll before each test, so every test begins with the shield already seen while it
        // was up.
        poll();
    }

    private static void poll() {
        server.tick(ServerConfig.ALERT_POLL_TICKS.get());
    }

    private static void confirm() {
        // Waits the confirm delay plus one more poll interval, which the tests treat as enough for
        // a confirmed outage to be reported.
        server.tick(ServerConfig.ALERT_CONFIRM_TICKS.get() + ServerConfig.ALERT_POLL_TICKS.get());
    }

    private void outage() {
        // Durability 0 marks the shield depleted and switches it off, with 12 s until recharge.
        k.setDurability(0, 12F);
        confirm();
    }

    private static void clearShown() {
        server.getPlayerList().getPlayers().forEach(p -> p.shown.clear());
    }

    @Test
    void depletedShieldAlertsOwnerTrustedAndInsideThenRestores() {
        outage();
        for (ServerPlayer p : List.of(alice, bob, carol)) {
            assertEquals(DEPLETED, p.shown);
        }
        assertEquals(List.of(), dave.shown);
        clearShown();
        // Full durability turns the shield back on; one poll is enough for the restore message,
        // with no confirm delay.
        k.setDurability(100, 0F);
        poll();
        for (ServerPlayer p : List.of(alice, bob, carol)) {
            assertEquals(List.of("action bar: Shield restored"), p.shown);
        }
        assertEquals(List.of(), dave.shown);
    }

    @Test
    void nothingBeforeConfirmTicks() {
        k.setDurability(0, 12F);
        // Stops one tick short of the confirm delay, so nothing may have been reported yet.
        server.tick(ServerConfig.ALERT_CONFIRM_TICKS.get() - 1);
        assertEquals(List.of(), alice.shown);
    }

    @Test
    void sameOutageIsNotResentWithin60TicksButIsAfterServerStop() {
        // With no confirm delay each outage is reported at its next poll. The second outage right
        // after a restore falls in the resend window and stays silent; server.stop clears that
        // memory, so the third outage is reported again.
        ServerConfig.ALERT_CONFIRM_TICKS.set(0);
        outage();
        k.setDurability(100, 0F);
        poll();
        clearShown();
        outage();
        assertEquals(List.of(), alice.shown);
        k.setDurability(100, 0F);
        server.stop();
        poll();
        outage();
        assertEquals(DEPLETED, alice.shown);
    }

    @Test
    void hiddenShieldAlertsOwnerAndTrustedButNotPlayersInside() {
        ((ShieldGuardKalkan) k).shieldguard$setHidden(true);
        outage();
        assertEquals(DEPLETED, alice.shown);
        assertEquals(DEPLETED, bob.shown);
        assertEquals(List.of(), carol.shown);
    }

    @Test
    void jammedShieldGivesTheJamSubtitle() {
        // A jam shows its own subtitle with the jam seconds instead of the recharge time.
        k.jam(8F);
        confirm();
        assertEquals(List.of("subtitle: Jammed: back in 8 s", "title: Shield down"), alice.shown);
    }

    @Test
    void switchedOffShieldOrAlertsDisabledGiveNoAlert() {
        // Switching off at the controller is not an outage. The shield is switched back on and
        // polled so the later outage is held back only by the disabled config.
        k.setActive(false);
        confirm();
        assertEquals(List.of(), alice.shown);
        k.setActive(true);
        poll();
        ServerConfig.ALERTS_ENABLED.set(false);
        outage();
        assertEquals(List.of(), alice.shown);
    }

    @Test
    void removedOrUnloadedShieldIsDropped() {
        // A second shield is needed so one case can be a removed block entity and the other an
        // unloaded chunk.
        KalkanBlockEntity other = shield(alice);
        poll();
        k.setDurability(0, 12F);
        other.setDurability(0, 12F);
        // Both shields fail, then leave before confirmation; neither may alert afterwards.
        level.removeBlockEntity(k.getBlockPos());
        level.unloadChunk(other.getBlockPos());
        confirm();
        assertTrue(alice.shown.isEmpty());
    }
}
