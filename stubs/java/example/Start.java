// Example start: plays NeoForge and Minecraft for the mod in a single-player game (integrated server plus client).
package example;

import com.mojang.authlib.GameProfile;
import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.block.entity.ShieldGeneratorBlockEntity;
import com.munur35.modum.client.screen.ShieldControlScreen;
import com.munur35.modum.menu.ShieldControlMenu;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamRank;

import fr.galtador.shieldguard.ClientConfig;
import fr.galtador.shieldguard.ServerConfig;
import fr.galtador.shieldguard.ShieldGuard;
import fr.galtador.shieldguard.duck.ShieldGuardKalkan;
import fr.galtador.shieldguard.visibility.ToggleVisibilityPayload;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Start {
    public static final BlockPos SHIELD_POS = new BlockPos(0, 64, 0);

    public static ModContainer container;
    public static MinecraftServer server;
    public static ServerLevel level;
    public static ClientLevel clientLevel;
    public static ServerPlayer alice, bob, carol, dave, erin;
    public static KalkanBlockEntity shield;

    private Start() {}

    // Loads the mod as NeoForge does and builds the world; once per JVM.
    public static synchronized void start() {
        if (container != null) {
            return;
        }
        ModList.get().add(new ModContainer("shieldgrid", "1.3.0"));
        ModList.get().add(new ModContainer("ftbteams", "2101.1.0"));
        ModList.get().add(new ModContainer("sable", "0.9.0"));
        container = new ModContainer(ShieldGuard.MODID, "1.0.0");
        ModList.get().add(container);
        IEventBus modBus = BusBuilder.builder().build();
        new ShieldGuard(modBus, container, Dist.CLIENT);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());

        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD);
        clientLevel = new ClientLevel(Level.OVERWORLD);
        level.client = clientLevel;
        alice = player("Alice");
        bob = player("Bob");
        carol = player("Carol");
        dave = player("Dave");
        erin = player("Erin");
        shield = placeShield(SHIELD_POS, alice, 16);
        shield.trust("Bob");
        playAs(alice);
    }

    public static ServerPlayer player(String name) {
        // Same name gives the same id on every run; Minecraft's offline ids hash "OfflinePlayer:"
        // before the name, so these ids differ from those.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, level, new GameProfile(id, name));
        server.getPlayerList().getPlayers().add(p);
        return p;
    }

    // A shield on the server and its client copy, synced by a block update.
    public static KalkanBlockEntity placeShield(BlockPos pos, ServerPlayer owner, int size) {
        KalkanBlockEntity k = new KalkanBlockEntity(pos, size, 100);
        k.setOwner(owner.getUUID());
        level.setBlockEntity(k);
        clientLevel.setBlockEntity(new KalkanBlockEntity(pos, size, 100));
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
        return k;
    }

    public static KalkanBlockEntity clientCopy(KalkanBlockEntity k) {
        return (KalkanBlockEntity) clientLevel.getBlockEntity(k.getBlockPos());
    }

    // The client now plays as this player.
    public static LocalPlayer playAs(ServerPlayer p) {
        LocalPlayer lp = new LocalPlayer(p.getGameProfile());
        lp.setPermissionLevel(p.getPermissionLevel());
        Minecraft.getInstance().join(server, clientLevel, lp);
        return lp;
    }

    public static ShieldControlScreen openControlScreen(KalkanBlockEntity k) {
        ShieldControlScreen screen = new ShieldControlScreen(new ShieldControlMenu(clientCopy(k)));
        Minecraft.getInstance().setScreen(screen);
        screen.render(new GuiGraphics(), 0, 0, 0F);
        return screen;
    }

    // Renders a frame from the camera towards the shield; the vertices drawn, per render type.
    public static Map<String, Integer> renderFrame(Vec3 camera, Vec3 target) {
        Minecraft mc = Minecraft.getInstance();
        mc.renderFrame(camera, target.subtract(camera), 0.5F);
        Map<String, Integer> counts = new TreeMap<>();
        mc.renderBuffers().bufferSource().drawn.forEach((type, v) -> counts.put(type, v.size()));
        return counts;
    }

    public static void main(String[] args) {
        start();
        Vec3 centre = Vec3.atCenterOf(SHIELD_POS);
        Vec3 eye = centre.add(0, 2, -20);
        int poll = ServerConfig.ALERT_POLL_TICKS.get();
        int confirm = ServerConfig.ALERT_CONFIRM_TICKS.get() + poll;

        System.out.println("== Alerts: Alice owns the shield, Bob is trusted, Carol stands inside, Dave outside");
        carol.setPos(centre.add(2, 0, 2));
        dave.setPos(centre.add(40, 0, 0));
        server.tick(poll);
        shield.setDurability(0, 12F);
        server.tick(confirm);
        shield.setDurability(100, 0F);
        server.tick(60);
        shield.jam(8F);
        server.tick(confirm);
        shield.jam(0F);
        server.tick(poll);

        System.out.println("== Alice looks at her shield from 20 blocks: vertices drawn per render type");
        System.out.println(renderFrame(eye, centre));
        System.out.println("== Alice opens its control screen and presses each button");
        ShieldControlScreen screen = openControlScreen(shield);
        for (Button b : screen.widgets) {
            printButtons(screen);
            b.onPress();
            server.tick(10);
            screen.render(new GuiGraphics(), 0, 0, 0F);
            System.out.println("pressed; client copy hidden " + ((ShieldGuardKalkan) clientCopy(shield)).shieldguard$isHidden()
                    + ", frame " + renderFrame(eye, centre));
        }
        printButtons(screen);

        System.out.println("== Carol, neither owner nor operator, opens it and sends a toggle anyway");
        playAs(carol);
        printButtons(openControlScreen(shield));
        PacketDistributor.sendToServer(new ToggleVisibilityPayload(SHIELD_POS, false));
        System.out.println("still hidden: " + ((ShieldGuardKalkan) shield).shieldguard$isHidden()
                + ", Carol's frame " + renderFrame(eye, centre));
        playAs(alice);

        CompoundTag tag = shield.saveWithoutMetadata(level.registryAccess());
        ShieldGuardKalkan loaded = (ShieldGuardKalkan) new KalkanBlockEntity(SHIELD_POS, 16, 100);
        ((KalkanBlockEntity) loaded).loadWithComponents(tag, level.registryAccess());
        System.out.println("== Saved " + tag + "\nloaded: hidden " + loaded.shieldguard$isHidden()
                + ", style " + loaded.shieldguard$style() + ", shape " + loaded.shieldguard$shape());

        System.out.println("== Config screen");
        ConfigurationScreen config = (ConfigurationScreen) container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(container, null);
        config.entries.forEach(e -> System.out.println("  " + e));

        System.out.println("== A funnel takes from the generator through the item capability");
        ShieldGeneratorBlockEntity gen = new ShieldGeneratorBlockEntity(new BlockPos(4, 64, 0));
        level.setBlockEntity(gen);
        gen.setItem(ShieldGeneratorBlockEntity.FUEL, new ItemStack(new Item("coal"), 8));
        gen.setItem(ShieldGeneratorBlockEntity.SPENT, new ItemStack(new Item("spent_cell"), 3));
        System.out.println("from below: " + itemHandler(gen, Direction.DOWN).extractItem(0, 1, false)
                + ", with no face: " + itemHandler(gen, null).extractItem(0, 2, false) + ", left " + gen);
        ServerConfig.ITEM_CAPABILITY_ENABLED.set(false);
        System.out.println("itemCapabilityEnabled=false: handler " + itemHandler(gen, null));

        System.out.println("== FTB Teams: Carol is in Alice's team, Erin an ally");
        var team = FTBTeamsAPI.api().getManager().createTeam(alice.getUUID());
        team.setRank(carol.getUUID(), TeamRank.MEMBER);
        team.setRank(erin.getUUID(), TeamRank.ALLY);
        for (boolean trust : new boolean[]{true, false}) {
            ServerConfig.FTB_TEAMS_TRUST.set(trust);
            System.out.println("ftbTeamsTrust=" + trust + ", may pass: " + Stream.of(alice, bob, carol, erin, dave)
                    .filter(shield::canEntityPass).map(p -> p.getGameProfile().getName()).toList());
        }
        server.stop();
    }

    public static IItemHandler itemHandler(ShieldGeneratorBlockEntity gen, Direction side) {
        return Capabilities.ItemHandler.BLOCK.getCapability(level, gen.getBlockPos(), level.getBlockState(gen.getBlockPos()), gen, side);
    }

    private static void printButtons(ShieldControlScreen screen) {
        System.out.println("buttons: " + screen.widgets.stream()
                .map(b -> b.getMessage().getString() + (b.active ? "" : " (inactive)")).toList());
    }
}
