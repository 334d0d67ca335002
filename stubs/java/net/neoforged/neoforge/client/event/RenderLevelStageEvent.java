// Stand-in for NeoForge's RenderLevelStageEvent.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    /**
     * A fixed enum here; in NeoForge, Stage is a class that mods can add stages to.
     */
    public enum Stage {
        AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL
    }

    private final Stage stage;
    private final Camera camera;
    private final DeltaTracker partialTick;
    private final Frustum frustum;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, Camera camera, DeltaTracker partialTick, Frustum frustum, PoseStack poseStack) {
        this.stage = stage;
        this.camera = camera;
        this.partialTick = partialTick;
        this.frustum = frustum;
        this.poseStack = poseStack;
    }

    public Stage getStage() {
        return stage;
    }

    public Camera getCamera() {
        return camera;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public Frustum getFrustum() {
        return frustum;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }
}
