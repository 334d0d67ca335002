// Stand-in for Mojang's VertexFormat: a named vertex layout and primitive mode.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    /**
     * Only two of Minecraft's modes.
     */
    public enum Mode {
        LINES, QUADS
    }
}
