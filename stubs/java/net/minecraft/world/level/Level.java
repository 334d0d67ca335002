// Stand-in for Minecraft's Level: a dimension's loaded chunks and their block entities.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.jetbrains.annotations.Nullable;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    private static final BlockState STATE = new BlockState();
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    public long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    private static long chunkKey(BlockPos p) {
        return chunkKey(p.x() >> 4, p.z() >> 4);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public boolean isLoaded(BlockPos pos) {
        return chunks.containsKey(chunkKey(pos));
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk c = chunks.get(chunkKey(pos));
        return c == null ? null : c.getBlockEntities().get(pos);
    }

    public BlockState getBlockState(BlockPos pos) {
        // Every position gives the same state here, unlike Minecraft, which returns the block
        // actually there.
        return STATE;
    }

    public void setBlockEntity(BlockEntity be) {
        chunks.computeIfAbsent(chunkKey(be.getBlockPos()), k -> new LevelChunk(be.getBlockPos().x() >> 4, be.getBlockPos().z() >> 4))
                .getBlockEntities().put(be.getBlockPos(), be);
        be.setLevel(this);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = getBlockEntity(pos);
        if (be != null) {
            chunks.get(chunkKey(pos)).getBlockEntities().remove(pos);
            be.setRemoved();
        }
    }

    // Adds a chunk with its block entities, then posts ChunkEvent.Load as NeoForge does.
    public void loadChunk(LevelChunk chunk) {
        chunks.put(chunkKey(chunk.x(), chunk.z()), chunk);
        chunk.getBlockEntities().values().forEach(be -> be.setLevel(this));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
    }

    // Unloading a chunk marks its block entities removed, as Minecraft does.
    public void unloadChunk(BlockPos pos) {
        LevelChunk c = chunks.remove(chunkKey(pos));
        if (c != null) {
            c.getBlockEntities().values().forEach(BlockEntity::setRemoved);
        }
    }

    /**
     * Does nothing here, while Minecraft passes the update on to clients and listeners.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
