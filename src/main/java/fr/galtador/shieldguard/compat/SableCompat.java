/*
 * Tells whether a block entity sits inside a sub-level of the sable mod by reflectively calling
 * getContainingClient on its HELPER object and treating a non-null result as yes. The first
 * failure of any kind marks the bridge broken and logs once, and after that every call returns
 * false.
 */
package fr.galtador.shieldguard.compat;

import fr.galtador.shieldguard.ShieldGuard;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

public final class SableCompat {

    public static final boolean LOADED = ModList.get().isLoaded("sable");
    /**
     * Once set it stays true until the game restarts.
     */
    private static volatile boolean broken = false;

    private SableCompat() {}

    public static boolean isInSubLevel(BlockEntity be) {
        if (!LOADED || broken) return false;
        try {
            return Bridge.isInSubLevel(be);
        } catch (Throwable e) {
            broken = true;
            ShieldGuard.LOGGER.warn("ShieldGuard: Sable API incompatible, sub-level detection disabled", e);
            return false;
        }
    }

    private static final class Bridge {
        private static final Object HELPER;
        private static final MethodHandle GET_CONTAINING_CLIENT;

        static {
            try {
                Class<?> sable = Class.forName("dev.ryanhcode.sable.Sable");
                HELPER = sable.getField("HELPER").get(null);
                // asType widens the receiver and the result to Object, so the handle can be called
                // with invokeExact on an Object helper.
                GET_CONTAINING_CLIENT = MethodHandles.publicLookup().unreflect(
                                HELPER.getClass().getMethod("getContainingClient", BlockEntity.class))
                        .asType(MethodType.methodType(Object.class, Object.class, BlockEntity.class));
            } catch (ReflectiveOperationException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        static boolean isInSubLevel(BlockEntity be) throws Throwable {
            // The (Object) cast is needed because invokeExact requires the call-site type to be
            // exactly (Object, BlockEntity)Object.
            return (Object) GET_CONTAINING_CLIENT.invokeExact(HELPER, be) != null;
        }
    }
}
