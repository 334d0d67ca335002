/*
 * Exposes the shield shape's private box lists and its local-to-world conversion to this mod;
 * SelfCheck tests for this interface to confirm the mixin was applied.
 */
package fr.galtador.shieldguard.mixin;

import com.munur35.modum.shield.VoxelHullShieldShape;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = VoxelHullShieldShape.class, remap = false)
public interface VoxelHullShieldShapeAccessor {

    @Accessor("localBoxes")
    List<AABB> shieldguard$localBoxes();

    @Accessor("localProtectedBoxes")
    List<AABB> shieldguard$localProtectedBoxes();

    /**
     * Calls toWorldOrThrow and declares ReflectiveOperationException, so callers must handle it.
     */
    @Invoker("toWorldOrThrow")
    Vec3 shieldguard$toWorld(Vec3 local) throws ReflectiveOperationException;
}
