// Stand-in for NeoForge's TranslatableEnum: an enum shown by a translated name in config screens.
package net.neoforged.neoforge.common;

import net.minecraft.network.chat.Component;

public interface TranslatableEnum {
    Component getTranslatedName();
}
