// Stand-in for Minecraft's Button: a labelled widget that runs its action when pressed.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Button {
    public final int x, y, width, height;
    public boolean active = true;
    private Component message;
    private final OnPress onPress;
    @Nullable private Tooltip tooltip;

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> message);
    }

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Skips the action when inactive; Minecraft's onPress runs it regardless, checking active only
     * on clicks.
     */
    public void onPress() {
        if (active) {
            onPress.onPress(this);
        }
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderWidget(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing, unlike Minecraft's button.
     */
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
