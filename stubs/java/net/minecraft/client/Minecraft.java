// Stand-in for Minecraft's client: its player, level, connection, screen and frame, posting NeoForge's client events.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable private ClientPacketListener connection;
    @Nullable private MinecraftServer singleplayerServer;
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    // Joins the integrated server's level as the given player.
    public void join(MinecraftServer server, ClientLevel level, LocalPlayer player) {
        singleplayerServer = server;
        connection = new ClientPacketListener();
        this.level = level;
        this.player = player;
    }

    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (level != null) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        level = null;
        connection = null;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Always a fixed 427 by 240, where Minecraft uses the window's scaled size; a null screen
        // throws here, though Minecraft takes null to close the screen.
        screen.init(427, 240);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
    }

    // Renders one frame from the camera, looking along {@code look}: each level stage in order.
    public void renderFrame(Vec3 camera, Vec3 look, float partialTick) {
        renderBuffers.bufferSource().drawn.clear();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new Camera(camera),
                    running -> partialTick, new Frustum(camera, look), new PoseStack()));
        }
    }
}
