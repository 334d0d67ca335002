// Stand-in for Minecraft's RenderType: keeps a type's name, vertex format and mode.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Drops the composite state, buffer size and the crumbling and sorting flags; Minecraft
        // keeps the state and applies it when drawing.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public record CompositeState(List<RenderStateShard> shards) {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Every setter appends, so setting one state twice keeps both, where Minecraft's
             * builder keeps the last per slot.
             */
            private Builder add(RenderStateShard s) {
                shards.add(s);
                return this;
            }

            public Builder setShaderState(RenderStateShard s) {
                return add(s);
            }

            public Builder setTextureState(RenderStateShard s) {
                return add(s);
            }

            public Builder setTransparencyState(RenderStateShard s) {
                return add(s);
            }

            public Builder setCullState(RenderStateShard s) {
                return add(s);
            }

            public Builder setOutputState(RenderStateShard s) {
                return add(s);
            }

            public Builder setWriteMaskState(RenderStateShard s) {
                return add(s);
            }

            public Builder setLineState(RenderStateShard s) {
                return add(s);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(shards);
            }
        }
    }
}
