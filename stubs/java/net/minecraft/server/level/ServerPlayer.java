// Stand-in for Minecraft's ServerPlayer: shows what reaches the player's screen and keeps it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final List<String> shown = new ArrayList<>();
    private final ServerLevel level;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(profile);
        this.server = server;
        this.level = level;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    /**
     * Records the message in the shown list and prints it here, unlike Minecraft, which sends it
     * to the player's client.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        show(actionBar ? "action bar" : "chat", message);
    }

    public void show(String where, Component text) {
        String line = where + ": " + text.getString();
        shown.add(line);
        System.out.println("[" + getGameProfile().getName() + "] " + line);
    }
}
