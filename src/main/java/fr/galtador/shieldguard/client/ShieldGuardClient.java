/*
 * Registers the client-side listeners and the config screen, and is meant to be called once when
 * the client starts. The render pass and the control-screen buttons are hooked on the NeoForge
 * bus. ShieldIndex is kept in step with the client world: it is filled as chunks load, purged for
 * each level on unload and emptied on logout.
 */
package fr.galtador.shieldguard.client;

import fr.galtador.shieldguard.client.render.BubbleRenderPass;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.render.ShieldIndex;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Client-only wiring (render pass, control screen buttons, shield index, config screen). */
public final class ShieldGuardClient {

    private ShieldGuardClient() {
    }

    public static void init(ModContainer container) {
        // LOWEST priority makes the bubble pass run after listeners of higher priority on the same
        // render event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, BubbleRenderPass::onRender);
        NeoForge.EVENT_BUS.addListener(ControlScreenButton::onScreenInit);

        // Clear the shield index on logout and purge a client level's entries when it unloads.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ShieldIndex.clear());
        NeoForge.EVENT_BUS.addListener((LevelEvent.Unload e) -> {
            // Level unload also fires for server levels in singleplayer; the index is purged only
            // for client levels.
            if (e.getLevel().isClientSide() && e.getLevel() instanceof Level l) {
                ShieldIndex.purgeLevel(l);
            }
        });
        // Track shield block entities of chunks loaded on the client.
        NeoForge.EVENT_BUS.addListener((ChunkEvent.Load e) -> {
            if (e.getLevel().isClientSide()
                    && e.getChunk() instanceof LevelChunk lc) {
                // Only block entities that implement the ShieldGuardKalkan duck are tracked; the
                // chunk's other block entities are skipped.
                for (BlockEntity be : lc.getBlockEntities().values()) {
                    if (be instanceof ShieldGuardKalkan) {
                        ShieldIndex.track(be);
                    }
                }
            }
        });

        // Lets the mod list open the generated configuration screen for this mod's config.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
