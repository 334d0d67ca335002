// Stand-in for Minecraft's LevelChunk: a chunk column and its block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public record LevelChunk(int x, int z, Map<BlockPos, BlockEntity> getBlockEntities) {
    public LevelChunk(int x, int z) {
        this(x, z, new HashMap<>());
    }
}
