/*
 * Exposes the shield generator's inventory as a NeoForge item-handler capability on its block
 * entity, building a wrapper each time provide is queried. Registration is skipped with a warning
 * if the generator types cannot be linked.
 */
package fr.galtador.shieldguard.compat;

import com.munur35.modum.block.entity.ModBlockEntities;

import fr.galtador.shieldguard.ServerConfig;
import fr.galtador.shieldguard.ShieldGuard;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.Nullable;

public final class GeneratorItemCapability {

    private GeneratorItemCapability() {}

    public static void register(RegisterCapabilitiesEvent e) {
        try {
            e.registerBlockEntity(
                    Capabilities.ItemHandler.BLOCK,
                    ModBlockEntities.SHIELD_GENERATOR.get(),
                    (be, side) -> provide(be, side)
            );
        } catch (LinkageError err) {
            // Catching LinkageError means a missing or changed generator class disables only this
            // capability rather than failing the whole registration event.
            ShieldGuard.LOGGER.warn("[ShieldGuard] Generator item capability disabled: {}", err.toString());
        }
    }

    private static @Nullable IItemHandler provide(BlockEntity be, @Nullable Direction side) {
        // The config is read on every query, so flipping ITEM_CAPABILITY_ENABLED takes effect
        // without re-registering; before the config has loaded, no handler is offered.
        if (!ServerConfig.SPEC.isLoaded()
                || !ServerConfig.ITEM_CAPABILITY_ENABLED.get()) {
            return null;
        }
        if (!(be instanceof WorldlyContainer wc)) {
            return null;
        }
        // A null side is an unsided query, so every slot is exposed; a given side limits access to
        // the slots that WorldlyContainer allows through that face.
        return side == null
                ? new InvWrapper(wc)
                : new SidedInvWrapper(wc, side);
    }
}
