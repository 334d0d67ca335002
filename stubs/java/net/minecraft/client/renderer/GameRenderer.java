// Stand-in for Minecraft's GameRenderer: names its shaders.
package net.minecraft.client.renderer;

public final class GameRenderer {
    private GameRenderer() {}

    /**
     * Gives a name here; Minecraft gives the shader instance.
     */
    public static String getPositionTexColorShader() {
        return "position_tex_color";
    }
}
