// Stand-in for Minecraft's server: its levels, players and tick loop, posting NeoForge's server events.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public int getTickCount() {
        return tickCount;
    }

    public List<ServerLevel> getAllLevels() {
        return levels;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Ticks no levels or entities: it only advances game times and posts Post, without NeoForge's
     * Pre event.
     */
    public void tick() {
        tickCount++;
        for (ServerLevel l : levels) {
            l.gameTime++;
            if (l.client != null) {
                l.client.gameTime = l.gameTime;
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
