/*
 * Covers the shield's visibility and appearance controls. These are the buttons the mod adds to
 * the shield control screen, the toggle packet and who may send it, saving these values in NBT,
 * and the client-side index of shield block entities. Each test works on alice's shield through
 * the duck interface, both as the server entity and as its client copy, so a change can be checked
 * on both sides after a packet round trip.
 */
package fr.galtador.shieldguard.visibility;

import static example.Start.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.client.screen.ShieldControlScreen;
import com.munur35.modum.shield.VoxelHullShieldShape;

import fr.galtador.shieldguard.ModTest;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.render.ShieldIndex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VisibilityTest extends ModTest {
    private KalkanBlockEntity k;
    private ShieldGuardKalkan onServer, onClient;

    @BeforeEach
    void placeShield() {
        k = shield(alice);
        onServer = (ShieldGuardKalkan) k;
        onClient = (ShieldGuardKalkan) clientCopy(k);
    }

    private static List<String> labels(ShieldControlScreen screen) {
        // Rendering once before reading refreshes the button labels and active flags that the
        // assertions read.
        screen.render(new GuiGraphics(), 0, 0, 0F);
        return screen.widgets.stream().map(b -> b.getMessage().getString()).toList();
    }

    private void toggle(boolean hidden) {
        PacketDistributor.sendToServer(new ToggleVisibilityPayload(k.getBlockPos(), hidden));
    }

    @Test
    void ownerHidesTheShieldWithTheButton() {
        ShieldControlScreen screen = openControlScreen(k);
        // Buttons in order: visibility, style, shape. A new shield starts visible, steampunk and
        // box.
        assertEquals(List.of("Visible", "Style: Steampunk", "Shape: Box"), labels(screen));
        // Pressing as owner changes both sides and sends the owner an action bar message.
        screen.widgets.get(0).onPress();
        assertTrue(onServer.shieldguard$isHidden() && onClient.shieldguard$isHidden());
        assertEquals(List.of("action bar: Shield is now hidden"), alice.shown);
        assertEquals("Hidden", labels(screen).get(0));
    }

    @Test
    void ownerChoosesStyleAndShapeWithTheButtons() {
        ShieldControlScreen screen = openControlScreen(k);
        screen.widgets.get(1).onPress();
        server.tick(4);
        screen.widgets.get(2).onPress();
        // Style 1 and shape 1 are classic and sphere, matching the labels read next.
        assertEquals(List.of(1, 1, 1, 1), List.of(onServer.shieldguard$style(), onServer.shieldguard$shape(),
                onClient.shieldguard$style(), onClient.shieldguard$shape()));
        assertEquals(List.of("Visible", "Style: Classic", "Shape: Sphere"), labels(screen));
    }

    @Test
    void strangerIsRefusedAndAnOperatorAllowed() {
        playAs(carol);
        // A stranger gets no extra buttons, and the server ignores the stranger's packet.
        assertEquals(List.of(), labels(openControlScreen(k)));
        toggle(true);
        assertFalse(onServer.shieldguard$isHidden());
        // Ten ticks pass so the next attempt falls outside the toggle cooldown; permission level 2
        // then allows carol as an operator.
        server.tick(10);
        carol.setPermissionLevel(2);
        toggle(true);
        assertTrue(onServer.shieldguard$isHidden());
    }

    @Test
    void secondToggleWithinTheCooldownIsIgnored() {
        toggle(true);
        // The second packet arrives within the cooldown and is dropped; after 10 ticks a toggle is
        // applied again.
        toggle(false);
        assertTrue(onServer.shieldguard$isHidden());
        server.tick(10);
        toggle(false);
        assertFalse(onServer.shieldguard$isHidden());
    }

    @Test
    void shapeButtonIsInactiveOnAHullShield() {
        // The hull is set on the client copy, and the screen's third button, shape, turns inactive
        // while the other two stay active.
        clientCopy(k).setHull(new VoxelHullShieldShape(List.of(new AABB(0, 0, 0, 2, 2, 2)), Vec3.ZERO, 0));
        ShieldControlScreen screen = openControlScreen(k);
        labels(screen);
        assertEquals(List.of(true, true, false), screen.widgets.stream().map(b -> b.active).toList());
    }

    @Test
    void saveAndLoadKeepHiddenStyleAndShape() {
        onServer.shieldguard$setHidden(true);
        onServer.shieldguard$setAppearance(1, 0);
        // Saved with the normal block entity save and loaded into a fresh entity, all three values
        // come back.
        CompoundTag tag = k.saveWithoutMetadata(level.registryAccess());
        KalkanBlockEntity loaded = new KalkanBlockEntity(k.getBlockPos(), 8, 100);
        loaded.loadWithComponents(tag, level.registryAccess());
        ShieldGuardKalkan l = (ShieldGuardKalkan) loaded;
        assertEquals(List.of(true, 1, 0), List.of(l.shieldguard$isHidden(), l.shieldguard$style(), l.shieldguard$shape()));
        // A style of 7 is out of range and loads as −1, the value styleFor maps to steampunk.
        tag.putByte("ShieldGuardStyle", (byte) 7);
        loaded.loadWithComponents(tag, level.registryAccess());
        assertEquals(-1, l.shieldguard$style());
    }

    @Test
    void clientShieldsAreTrackedUntilRemovedUnloadedOrLoggedOut() {
        // A separate client level holds two shields 32 blocks apart, each in its own chunk, whose
        // x is the block x shifted right by 4.
        ClientLevel other = new ClientLevel(Level.OVERWORLD);
        KalkanBlockEntity a = new KalkanBlockEntity(k.getBlockPos(), 8, 100);
        KalkanBlockEntity b = new KalkanBlockEntity(new BlockPos(k.getBlockPos().x() + 32, 64, 0), 8, 100);
        for (KalkanBlockEntity be : List.of(a, b)) {
            LevelChunk chunk = new LevelChunk(be.getBlockPos().x() >> 4, 0);
            chunk.getBlockEntities().put(be.getBlockPos(), be);
            other.loadChunk(chunk);
        }
        assertEquals(List.of(a, b), tracked(other));
        // Removing a block entity drops only that entry.
        other.removeBlockEntity(a.getBlockPos());
        assertEquals(List.of(b), tracked(other));
        // Unloading the level drops all its entries; disconnecting then clears the main client
        // level too.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(other));
        assertEquals(List.of(), tracked(other));
        assertTrue(tracked(clientLevel).contains(clientCopy(k)));
        Minecraft.getInstance().disconnect();
        assertEquals(List.of(), tracked(clientLevel));
    }

    /**
     * Collects what ShieldIndex reports for a level, sorted by x so comparisons do not depend on
     * the index's order.
     */
    private static List<BlockEntity> tracked(Level level) {
        List<BlockEntity> out = new ArrayList<>();
        ShieldIndex.forEach(level, out::add);
        out.sort((x, y) -> Integer.compare(x.getBlockPos().x(), y.getBlockPos().x()));
        return out;
    }
}
