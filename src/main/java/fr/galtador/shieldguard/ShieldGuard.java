/*
 * Mod entry point: the constructor wires configs and event listeners once at load. It registers
 * both config specs, then hooks networking, the item capability and a self check onto the mod bus.
 * The shield state watcher runs on each server tick. When the server stops, the static state held
 * by the watcher, the alert service, the visibility network and the team compat is cleared. The
 * client side is initialised only on a client distribution.
 */
package fr.galtador.shieldguard;

import com.mojang.logging.LogUtils;

import fr.galtador.shieldguard.alert.AlertService;
import fr.galtador.shieldguard.alert.ShieldStateWatcher;
import fr.galtador.shieldguard.client.ShieldGuardClient;
import fr.galtador.shieldguard.compat.FtbTeamsCompat;
import fr.galtador.shieldguard.compat.GeneratorItemCapability;
import fr.galtador.shieldguard.compat.SelfCheck;
import fr.galtador.shieldguard.visibility.VisibilityNetwork;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

@Mod(ShieldGuard.MODID)
public final class ShieldGuard {

    public static final String MODID = "shieldguard";

    /**
     * Builds a namespaced id; for example, id("x") gives shieldguard:x.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public static final Logger LOGGER = LogUtils.getLogger();

    /** Feature flags; each feature stays inactive while its flag is false. */
    public static volatile boolean RENDER_OK = false;
    /**
     * volatile so that a write on one thread is seen by readers on others, such as
     * ShieldStateWatcher clearing ALERT_OK on the server thread.
     */
    public static volatile boolean ALERT_OK = false;
    public static volatile boolean TOGGLE_OK = false;

    public ShieldGuard(IEventBus modBus, ModContainer container, Dist dist) {
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        modBus.addListener(VisibilityNetwork::register);
        modBus.addListener(GeneratorItemCapability::register);
        modBus.addListener((FMLCommonSetupEvent e) -> SelfCheck.run());

        NeoForge.EVENT_BUS.addListener(ShieldStateWatcher::onServerTick);
        // These maps are static and outlive a server in the same process, so clearing them keeps
        // positions from one world out of the next. FtbTeamsCompat.clear runs only when its LOADED
        // flag is set.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            ShieldStateWatcher.clear();
            AlertService.clear();
            VisibilityNetwork.clear();
            if (FtbTeamsCompat.LOADED) {
                FtbTeamsCompat.clear();
            }
        });

        // Client-only setup stays behind this check, so a dedicated server never calls
        // ShieldGuardClient.init.
        if (dist.isClient()) {
            ShieldGuardClient.init(container);
        }
    }
}
