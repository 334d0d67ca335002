// Stand-in for NeoForge's ConfigurationScreen: lists the mod's client config entries with their values.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.TranslatableEnum;

public class ConfigurationScreen extends Screen {
    public final List<String> entries;

    /**
     * The parent is ignored here, while NeoForge's screen returns to it on close.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        entries = mod.getConfig(ModConfig.Type.CLIENT).map(spec -> spec.values().stream()
                .map(v -> v.name + " = " + (v.get() instanceof TranslatableEnum e
                        ? e.getTranslatedName().getString() : v.get()))
                .toList()).orElse(List.of());
    }
}
