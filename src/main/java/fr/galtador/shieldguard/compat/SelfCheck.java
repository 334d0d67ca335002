/*
 * Checks at startup that this mod's mixins were applied to the target block entity and shape
 * classes, and sets ShieldGuard's render, toggle and alert flags from that single result. The
 * classes are looked up without initialising them, then tested for the mixin interfaces and the
 * injected save and load handlers. Any throw leaves the result false, and the outcome is logged
 * with the shieldgrid version.
 */
package fr.galtador.shieldguard.compat;

import fr.galtador.shieldguard.ShieldGuard;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.mixin.VoxelHullShieldShapeAccessor;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

public final class SelfCheck {

    private SelfCheck() {}

    public static void run() {
        String version = shieldGridVersion();
        boolean ok = false;
        try {
            ClassLoader loader = SelfCheck.class.getClassLoader();
            // Passing false for initialisation keeps the lookup from running the target classes'
            // static initialisers.
            Class<?> kalkan = Class.forName(
                    "com.munur35.modum.block.entity.KalkanBlockEntity", false, loader);
            Class<?> voxel = Class.forName(
                    "com.munur35.modum.shield.VoxelHullShieldShape", false, loader);

            // Implementing the duck and accessor interfaces shows that both mixins were applied,
            // and the handler names show that the inject methods were merged into the target.
            ok = ShieldGuardKalkan.class.isAssignableFrom(kalkan)
                    && VoxelHullShieldShapeAccessor.class.isAssignableFrom(voxel)
                    && hasHandler(kalkan, "shieldguard$save")
                    && hasHandler(kalkan, "shieldguard$load");
        } catch (Throwable t) {
            ShieldGuard.LOGGER.error("ShieldGuard self-check failed", t);
        }

        ShieldGuard.RENDER_OK = ok;
        ShieldGuard.TOGGLE_OK = ok;
        ShieldGuard.ALERT_OK = ok;

        if (ok) {
            ShieldGuard.LOGGER.info("ShieldGuard enabled (ShieldGrid {})", version);
        } else {
            ShieldGuard.LOGGER.error("\n============================================================\nShieldGuard DISABLED: ShieldGrid version {} incompatible,\nmixins not applied. Bubble render, alerts and toggle are off.\n============================================================",
                    version);
        }
    }

    private static boolean hasHandler(Class<?> target, String name) {
        for (Method m : target.getDeclaredMethods()) {
            // Matches by substring because Mixin can rename merged handler methods by adding a
            // prefix, so an exact name test could miss them.
            if (m.getName().contains(name)) return true;
        }
        return false;
    }

    private static String shieldGridVersion() {
        try {
            return ModList.get().getModContainerById("shieldgrid")
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("<absent>");
        } catch (Throwable t) {
            // The version is used only in log text, so any failure yields a placeholder instead of
            // aborting the check.
            return "<unknown>";
        }
    }
}
