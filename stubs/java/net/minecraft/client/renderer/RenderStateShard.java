// Stand-in for Minecraft's RenderStateShard: named pieces of render state.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final RenderStateShard POSITION_COLOR_SHADER = new Named("position_color_shader");
    protected static final RenderStateShard RENDERTYPE_LINES_SHADER = new Named("rendertype_lines_shader");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new Named("translucent_transparency");
    protected static final RenderStateShard NO_CULL = new Named("no_cull");
    protected static final RenderStateShard TRANSLUCENT_TARGET = new Named("translucent_target");
    protected static final RenderStateShard COLOR_WRITE = new Named("color_write");

    protected final String name;

    /**
     * Drops setup and clear, which Minecraft runs around each draw.
     */
    protected RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    private static final class Named extends RenderStateShard {
        Named(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * Drops the supplied shader.
         */
        public ShaderStateShard(Supplier<?> shader) {
            super("shader", () -> {}, () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        /**
         * Drops blur and mipmap and loads no texture.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture " + texture, () -> {}, () -> {});
        }
    }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(OptionalDouble width) {
            super("line_width", () -> {}, () -> {});
        }
    }
}
