// Stand-in for NeoForge's BlockCapability: asks the provider registered for a block entity's type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockCapability<T, C> {
    final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new HashMap<>();

    public @Nullable T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be, C context) {
        // Without a block entity this gives null, while NeoForge also asks providers registered
        // for blocks.
        ICapabilityProvider<BlockEntity, C, T> p = be == null ? null : providers.get(be.getType());
        return p == null ? null : p.getCapability(be, context);
    }
}
