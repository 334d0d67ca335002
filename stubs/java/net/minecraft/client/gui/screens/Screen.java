// Stand-in for Minecraft's Screen: its size and widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;

public class Screen {
    public int width, height;
    public final List<Button> widgets = new ArrayList<>();

    /**
     * Just resizes and clears; Minecraft's also runs the screen's init.
     */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        widgets.clear();
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        widgets.forEach(w -> w.render(g, mouseX, mouseY, partialTick));
    }
}
