// Stand-in for Minecraft's MultiBufferSource: records the vertices of each render type, and what each batch drew.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    // A recorded vertex: position (after the pose), colour, UV and normal.
    final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int r, g, b, a;
    }

    class BufferSource implements MultiBufferSource {
        private final Map<String, List<Vertex>> pending = new HashMap<>();
        // Vertices drawn by the last batch of each render type, by its name.
        public final Map<String, List<Vertex>> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Keyed by name, so two types with one name share a list.
            List<Vertex> out = pending.computeIfAbsent(type.name(), k -> new ArrayList<>());
            return new VertexConsumer() {
                private Vertex last() {
                    return out.get(out.size() - 1);
                }

                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    Vertex v = new Vertex();
                    v.x = x;
                    v.y = y;
                    v.z = z;
                    out.add(v);
                    return this;
                }

                @Override
                public VertexConsumer setColor(int r, int g, int b, int a) {
                    Vertex v = last();
                    v.r = r;
                    v.g = g;
                    v.b = b;
                    v.a = a;
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    last().u = u;
                    last().v = v;
                    return this;
                }

                @Override
                public VertexConsumer setNormal(float x, float y, float z) {
                    Vertex v = last();
                    v.nx = x;
                    v.ny = y;
                    v.nz = z;
                    return this;
                }
            };
        }

        /**
         * Moves the pending vertices into drawn rather than drawing them; a type with nothing
         * pending records an empty list.
         */
        public void endBatch(RenderType type) {
            List<Vertex> v = pending.remove(type.name());
            drawn.put(type.name(), v == null ? List.of() : v);
        }
    }
}
