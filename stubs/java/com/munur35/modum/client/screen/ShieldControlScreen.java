// Stand-in for ShieldGrid's shield control screen: a 176x166 panel centred on the screen.
package com.munur35.modum.client.screen;

import com.munur35.modum.menu.ShieldControlMenu;

import net.minecraft.client.gui.screens.Screen;

public class ShieldControlScreen extends Screen {
    private final ShieldControlMenu menu;

    public ShieldControlScreen(ShieldControlMenu menu) {
        this.menu = menu;
    }

    public ShieldControlMenu getMenu() {
        return menu;
    }

    public int getXSize() {
        return 176;
    }

    public int getGuiLeft() {
        return (width - getXSize()) / 2;
    }

    public int getGuiTop() {
        return (height - 166) / 2;
    }
}
