/*
 * Registers two client-to-server payload handlers and applies each request to the block entity at
 * the requested position. Both handlers follow the same path: return if ShieldGuard.TOGGLE_OK is
 * false, rate-limit per player by server tick, confirm the position is loaded and holds a
 * KalkanBlockEntity, and require the sender to be its owner or hold the configured permission
 * level. They then write the new state through the ShieldGuardKalkan interface, mark the entity
 * dirty and push a block update. Cooldown timestamps live in two maps keyed by player UUID, which
 * clear() empties.
 */
package fr.galtador.shieldguard.visibility;

import com.munur35.modum.block.entity.KalkanBlockEntity;

import fr.galtador.shieldguard.ServerConfig;
import fr.galtador.shieldguard.ShieldGuard;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for the visibility toggle and appearance payloads.
 *
 * Defensive design:
 *  - Every handler body is wrapped in try/catch. If the ShieldGrid API
 *    used here (KalkanBlockEntity, ShieldGuardKalkan duck) ever drifts, the
 *    LinkageError catch flips {@link ShieldGuard#TOGGLE_OK} to false, and the
 *    handler stops doing work. The packet remains registered but inert.
 *  - A short per-player cooldown prevents client click-spamming from
 *    hammering block entity updates.
 */
public final class VisibilityNetwork {

    /**
     * A toggle from the same player is dropped if it comes fewer than 10 ticks after the last
     * accepted one. With a last toggle at tick 100, tick 109 gives 9 < 10 and is ignored, while
     * tick 110 goes through.
     */
    private static final int COOLDOWN_TICKS = 10;
    private static final Map<UUID, Long> LAST_TOGGLE = new ConcurrentHashMap<>();

    /** Whether the "feature disabled" message has already been logged. */
    private static volatile boolean disabledLogged = false;
    /**
     * Shared by both handlers: it is set on the first RuntimeException from either one, so only
     * that first failure is logged.
     */
    private static volatile boolean errorLogged    = false;

    private VisibilityNetwork() {}

    public static void register(RegisterPayloadHandlersEvent e) {
        // Registered without optional(), so unlike the appearance payload it is required on both
        // sides.
        e.registrar("1").playToServer(
            ToggleVisibilityPayload.TYPE,
            ToggleVisibilityPayload.STREAM_CODEC,
            VisibilityNetwork::handle
        );
        // Clients can also send style/shape. Optional so clients without
        // this payload can still connect.
        e.registrar("1").optional().playToServer(
            SetAppearancePayload.TYPE,
            SetAppearancePayload.STREAM_CODEC,
            VisibilityNetwork::handleAppearance
        );
    }

    /**
     * A separate map, so appearance changes and visibility toggles are rate-limited independently
     * of each other.
     */
    private static final Map<UUID, Long> LAST_APPEARANCE = new ConcurrentHashMap<>();

    private static void handleAppearance(SetAppearancePayload payload, IPayloadContext ctx) {
        if (!ShieldGuard.TOGGLE_OK) return;
        try {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            long now = sp.server.getTickCount();
            Long last = LAST_APPEARANCE.get(sp.getUUID());
            // A 4-tick window: with a last accepted change at tick 50, tick 53 is ignored and tick
            // 54 passes.
            if (last != null && now - last < 4) return; // tighter cooldown
            // The timestamp is stored before the location and permission checks, so a request that
            // is later rejected still starts the cooldown.
            LAST_APPEARANCE.put(sp.getUUID(), now);

            ServerLevel lvl = sp.serverLevel();
            var pos = payload.pos();
            // Checking isLoaded first keeps getBlockEntity from reaching into a chunk that is not
            // loaded.
            if (!lvl.isLoaded(pos)) return;
            BlockEntity be = lvl.getBlockEntity(pos);
            if (!(be instanceof KalkanBlockEntity)) return;

            // If the entity does not implement the interface, the ClassCastException falls into
            // the RuntimeException catch below.
            ShieldGuardKalkan duck = (ShieldGuardKalkan) be;
            // Objects.equals makes a null owner UUID fail the comparison, which leaves the
            // permission level as the only way through.
            boolean allowed = Objects.equals(duck.shieldguard$ownerUuid(), sp.getUUID())
                || sp.hasPermissions(ServerConfig.ADMIN_PERMISSION_LEVEL.get());
            if (!allowed) return;

            duck.shieldguard$setAppearance(payload.style(), payload.shape());
            // setChanged marks the entity for saving. Passing the same state as both old and new
            // with flag 3 makes the server resend the block to clients without changing it.
            be.setChanged();
            var st = lvl.getBlockState(pos);
            lvl.sendBlockUpdated(pos, st, st, 3);
        } catch (LinkageError err) {
            // Flipping the shared flag turns off both handlers from then on, because each one
            // checks TOGGLE_OK first.
            ShieldGuard.TOGGLE_OK = false;
            ShieldGuard.LOGGER.error("ShieldGuard: appearance setting disabled (ShieldGrid API mismatch)", err);
        } catch (RuntimeException err) {
            if (!errorLogged) {
                errorLogged = true;
                ShieldGuard.LOGGER.error("ShieldGuard: appearance setting failed", err);
            }
        }
    }

    private static void handle(ToggleVisibilityPayload payload, IPayloadContext ctx) {
        // Unlike handleAppearance, this path logs the disabled state once, at debug level.
        if (!ShieldGuard.TOGGLE_OK) {
            if (!disabledLogged) {
                disabledLogged = true;
                ShieldGuard.LOGGER.debug("ShieldGuard: toggle request ignored, visibility feature disabled");
            }
            return;
        }
        try {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            long now = sp.server.getTickCount();
            Long last = LAST_TOGGLE.get(sp.getUUID());
            if (last != null && now - last < COOLDOWN_TICKS) return;
            LAST_TOGGLE.put(sp.getUUID(), now);

            ServerLevel lvl = sp.serverLevel();
            BlockPos pos = payload.pos();
            if (!lvl.isLoaded(pos)) return;
            BlockEntity be = lvl.getBlockEntity(pos);
            if (!(be instanceof KalkanBlockEntity)) return;

            ShieldGuardKalkan duck = (ShieldGuardKalkan) be;
            boolean allowed = Objects.equals(duck.shieldguard$ownerUuid(), sp.getUUID())
                || sp.hasPermissions(ServerConfig.ADMIN_PERMISSION_LEVEL.get());
            if (!allowed) return;

            duck.shieldguard$setHidden(payload.hidden());
            be.setChanged();

            BlockState st = lvl.getBlockState(pos);
            lvl.sendBlockUpdated(pos, st, st, 3);

            // The second argument, true, shows the text in the action bar instead of chat.
            sp.displayClientMessage(Component.translatable(
                payload.hidden() ? "shieldguard.msg.now_hidden" : "shieldguard.msg.now_visible"
            ), true);
        } catch (LinkageError err) {
            ShieldGuard.TOGGLE_OK = false;
            ShieldGuard.LOGGER.error("ShieldGuard: visibility toggle disabled (ShieldGrid API mismatch)", err);
        } catch (RuntimeException err) {
            if (!errorLogged) {
                errorLogged = true;
                ShieldGuard.LOGGER.error("ShieldGuard: visibility toggle failed", err);
            }
        }
    }

    /** Flushes the per-player cooldown maps. */
    public static void clear() {
        // Resets the cooldowns of every player for both payload kinds.
        LAST_TOGGLE.clear();
        LAST_APPEARANCE.clear();
    }
}
