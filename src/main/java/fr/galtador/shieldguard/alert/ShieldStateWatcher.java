/*
 * Polls shields every alertPollTicks server ticks. It reports a shutdown once it has lasted
 * alertConfirmTicks, then a restoration when the shield comes back. A shield enters STATE, per
 * dimension and position, only while ShieldRegistry.getActive lists it. It stays there after it
 * drops out so its outage can still be followed, and leaves when the chunk unloads or the block
 * entity is no longer a KalkanBlockEntity. Each Entry is a small state machine whose collapsed
 * flag limits one outage to one down call and at most one restored call.
 */
package fr.galtador.shieldguard.alert;

import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.shield.ActiveShield;
import com.munur35.modum.shield.ShieldRegistry;
import com.munur35.modum.shield.ShieldShape;

import fr.galtador.shieldguard.ServerConfig;
import fr.galtador.shieldguard.ShieldGuard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Watches shields for shutdowns (energy depletion, jamming) and reports them to
 * {@link AlertService}.
 */
public final class ShieldStateWatcher {

    /**
     * Per-shield memory: lastShape is the last effective shape seen while active, and offlineSince
     * is the tick the current outage was first seen (-1 when none). cause is that outage's cause,
     * and collapsed records whether down was already called for it.
     */
    private static final class Entry {
        @Nullable ShieldShape lastShape;
        long offlineSince = -1;
        @Nullable ShutdownCause cause;
        boolean collapsed;
    }

    private static final Map<ResourceKey<Level>, Map<BlockPos, Entry>> STATE = new HashMap<>();

    /** Set once a poll fails at runtime: logged a single time, retried on each later poll. */
    private static boolean runtimeErrorLogged = false;

    private ShieldStateWatcher() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!ShieldGuard.ALERT_OK || !ServerConfig.ALERTS_ENABLED.get()) {
            return;
        }
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // Example with a poll interval of 5: polls run on ticks 0, 5 and 10, and every other tick
        // returns here.
        if (now % ServerConfig.ALERT_POLL_TICKS.get() != 0) {
            return;
        }
        for (ServerLevel lvl : server.getAllLevels()) {
            // A LinkageError ends the whole tick and skips the remaining levels. A
            // RuntimeException only skips this level, so later levels still poll.
            try {
                poll(lvl, now);
            } catch (LinkageError err) {
                // ShieldGrid's shield API changed under us: give up on alerts.
                ShieldGuard.ALERT_OK = false;
                ShieldGuard.LOGGER.error("ShieldGuard: collapse alerts disabled (ShieldGrid API mismatch)", err);
                return;
            } catch (RuntimeException ex) {
                // Report once, retry next interval.
                if (!runtimeErrorLogged) {
                    runtimeErrorLogged = true;
                    ShieldGuard.LOGGER.error("ShieldGuard: collapse alert poll failed, will retry", ex);
                }
            }
        }
    }

    private static void poll(ServerLevel lvl, long now) {
        Map<BlockPos, Entry> entries = STATE.computeIfAbsent(lvl.dimension(), d -> new HashMap<>());

        // Track every active shield of this dimension that has a source block entity, remember its shape.
        for (ActiveShield a : ShieldRegistry.getActive(lvl)) {
            if (a.sourceBlockEntity() == null) {
                continue; // no source block entity, not tracked
            }
            // The shape is refreshed on each poll while the shield is active, so the inside-player
            // check in AlertService uses its latest known bounds.
            entries.computeIfAbsent(a.sourcePos().immutable(), p -> new Entry()).lastShape = a.effectiveShape();
        }

        int confirm = ServerConfig.ALERT_CONFIRM_TICKS.get();
        Iterator<Map.Entry<BlockPos, Entry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Entry> me = it.next();
            BlockPos pos = me.getKey();
            Entry e = me.getValue();

            // Checked before getBlockEntity so that polling does not touch an unloaded chunk. The
            // entry is rebuilt if the shield later shows up active again.
            if (!lvl.isLoaded(pos)) {
                it.remove();
                continue;
            }
            BlockEntity be = lvl.getBlockEntity(pos);
            if (!(be instanceof KalkanBlockEntity k)) {
                it.remove();
                continue;
            }

            if (!offline(k)) {
                // Back online: restored is sent only if the down alert went out, so an outage
                // shorter than the confirm delay stays silent.
                if (e.collapsed) {
                    AlertService.restored(lvl, pos, k, e.lastShape);
                }
                e.collapsed = false;
                e.offlineSince = -1;
                e.cause = null;
                continue;
            }

            ShutdownCause c = causeOf(k);
            // An offline shield without a known cause resets the entry with no restored message,
            // even if it had collapsed.
            if (c == null) {
                // Offline for another reason: no alert.
                e.collapsed = false;
                e.offlineSince = -1;
                e.cause = null;
                continue;
            }
            if (e.collapsed) {
                continue;
            }
            // The timer restarts when the cause changes. With confirm 20, DEPLETED seen at 100
            // then JAMMED at 110 alerts at 130 rather than 120. Once collapsed, the earlier check
            // skips this, so a later cause change sends no second alert.
            if (e.offlineSince < 0 || e.cause != c) {
                e.offlineSince = now;
                e.cause = c;
            }
            if (now - e.offlineSince >= confirm) {
                e.collapsed = true;
                AlertService.down(lvl, pos, k, e.lastShape, c);
            }
        }
    }

    /** A shield is offline when it is inactive or jammed. */
    private static boolean offline(KalkanBlockEntity k) {
        // A jammed shield counts as offline even while isShieldActive is true.
        return !k.isShieldActive() || k.isRadarJammed();
    }

    private static @Nullable ShutdownCause causeOf(KalkanBlockEntity k) {
        // Jamming is checked first, so a shield that is both jammed and depleted reports JAMMED.
        if (k.isRadarJammed()) {
            return ShutdownCause.JAMMED;
        }
        if (k.isOfflineDepleted() || k.getDurability() <= 0) {
            return ShutdownCause.DEPLETED;
        }
        return null;
    }

    static int seconds(KalkanBlockEntity k, ShutdownCause c) {
        float s = c == ShutdownCause.JAMMED ? k.getRadarJamSecondsRemaining(0f) : k.getRechargeSecondsRemaining(0f);
        // Rounded up so that a fraction of a second left still shows: 3.1 becomes 4 and 0.2
        // becomes 1.
        return (int) Math.ceil(s);
    }

    public static void clear() {
        // Called when the server stops, dropping every tracked shield in all dimensions.
        STATE.clear();
    }
}
