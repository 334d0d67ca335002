// Stand-in for Minecraft's ServerLevel: a server dimension, with the client copy its block updates reach.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    @Nullable public ClientLevel client;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.getAllLevels().add(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.serverLevel() == this).toList();
    }

    // Sends the block entity's update tag to the client copy, which loads it.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Loads the update tag straight into the client copy, ignoring both states and the flags,
        // where Minecraft syncs through packets to players watching the block.
        BlockEntity be = getBlockEntity(pos);
        BlockEntity copy = client == null ? null : client.getBlockEntity(pos);
        if (be != null && copy != null) {
            copy.handleUpdateTag(be.getUpdateTag(registryAccess()), client.registryAccess());
        }
    }
}
