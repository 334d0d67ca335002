/*
 * Turns shield state changes into player-facing messages: down sends a three-packet title alert
 * and restored sends an action-bar line. Both go to the players chosen by recipients: the online
 * owner, online trusted players by name, and players standing inside the shield in the same level.
 * That last group is included only for a shield that is not hidden and has a known shape.
 * LAST_DOWN, keyed by dimension and position, throttles repeated down alerts and is emptied by
 * clear when the server stops.
 */
package fr.galtador.shieldguard.alert;

import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.shield.ShieldShape;

import fr.galtador.shieldguard.duck.ShieldGuardKalkan;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.jetbrains.annotations.Nullable;

/** Sends the shutdown alert (title + subtitle) and the reactivation action-bar message. */
public final class AlertService {

    /** Same outage reported again within this many ticks is not re-sent (e.g. a shield flapping). */
    private static final long SPAM_TICKS = 60;

    /**
     * Server tick of the last down alert actually sent for each shield position.
     */
    private static final Map<GlobalPos, Long> LAST_DOWN = new HashMap<>();

    private AlertService() {
    }

    public static void down(ServerLevel lvl, BlockPos pos, KalkanBlockEntity k,
                            @Nullable ShieldShape shape, ShutdownCause c) {
        long now = lvl.getServer().getTickCount();
        // immutable() so that a mutable BlockPos passed in cannot later change the stored key.
        GlobalPos gp = GlobalPos.of(lvl.dimension(), pos.immutable());
        Long last = LAST_DOWN.get(gp);
        // Throttle example: if an alert was sent at tick 1000, a call at 1050 is dropped since 50
        // < 60, and one at 1060 is sent. Dropped calls do not refresh the stored tick.
        if (last != null && now - last < SPAM_TICKS) {
            return;
        }
        LAST_DOWN.put(gp, now);

        int seconds = ShieldStateWatcher.seconds(k, c);
        // Fade in 10, stay 70, fade out 20 ticks. The subtitle goes before the title because a
        // client shows the title, with whatever subtitle it holds, only when the title packet
        // arrives.
        ClientboundSetTitlesAnimationPacket anim = new ClientboundSetTitlesAnimationPacket(10, 70, 20);
        ClientboundSetSubtitleTextPacket sub = new ClientboundSetSubtitleTextPacket(
                Component.translatable(c.key, seconds));
        ClientboundSetTitleTextPacket title = new ClientboundSetTitleTextPacket(
                Component.translatable("shieldguard.title.down"));

        for (ServerPlayer sp : recipients(lvl, k, shape)) {
            sp.connection.send(anim);
            sp.connection.send(sub);
            sp.connection.send(title);
        }
    }

    public static void restored(ServerLevel lvl, BlockPos pos, KalkanBlockEntity k,
                                @Nullable ShieldShape shape) {
        Component msg = Component.translatable("shieldguard.msg.restored");
        for (ServerPlayer sp : recipients(lvl, k, shape)) {
            // true sends it to the action bar rather than chat; restored has no throttle.
            sp.displayClientMessage(msg, true);
        }
    }

    private static Set<ServerPlayer> recipients(ServerLevel lvl, KalkanBlockEntity k,
                                                @Nullable ShieldShape shape) {
        ShieldGuardKalkan duck = (ShieldGuardKalkan) k;
        PlayerList players = lvl.getServer().getPlayerList();
        // The LinkedHashSet drops duplicates, so a player who is both owner and inside gets one
        // message. It keeps the order owner, trusted, inside.
        Set<ServerPlayer> out = new LinkedHashSet<>();

        UUID owner = duck.shieldguard$ownerUuid();
        if (owner != null) {
            // getPlayer and getPlayerByName return null for players who are not online, and those
            // are skipped.
            ServerPlayer p = players.getPlayer(owner);
            if (p != null) {
                out.add(p);
            }
        }
        for (String name : duck.shieldguard$trustedNames()) {
            ServerPlayer p = players.getPlayerByName(name);
            if (p != null) {
                out.add(p);
            }
        }
        // Hidden shields alert only the owner and trusted players, and a null shape also skips
        // this pass. Only players in the shield's own level are tested against the shape.
        if (!duck.shieldguard$isHidden() && shape != null) {
            for (ServerPlayer p : lvl.players()) {
                if (shape.contains(p.position())) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    public static void clear() {
        LAST_DOWN.clear();
    }
}
