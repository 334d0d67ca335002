/*
 * Tests two compatibility features: the item capability the mod offers on a shield generator, and
 * passage through a shield for FTB Teams members and allies. generator() places a generator at a
 * fixed spot with 8 coal in the fuel slot and 3 spent cells in the spent slot. The team tests
 * build a team for a fresh owner, ranking carol as member and erin as ally, trust Bob by name, and
 * compare canEntityPass for several players in the order given.
 */
package fr.galtador.shieldguard.compat;

import static example.Start.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.munur35.modum.block.entity.KalkanBlockEntity;
import com.munur35.modum.block.entity.ShieldGeneratorBlockEntity;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;

import fr.galtador.shieldguard.ModTest;
import fr.galtador.shieldguard.ServerConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class CompatTest extends ModTest {
    private static final Item COAL = new Item("coal");
    private static final Item SPENT = new Item("spent_cell");

    private static ShieldGeneratorBlockEntity generator() {
        // Every call replaces the generator at the same position, so each test starts from 8 coal
        // and 3 spent cells.
        ShieldGeneratorBlockEntity gen = new ShieldGeneratorBlockEntity(new BlockPos(-64, 64, 0));
        level.setBlockEntity(gen);
        gen.setItem(ShieldGeneratorBlockEntity.FUEL, new ItemStack(COAL, 8));
        gen.setItem(ShieldGeneratorBlockEntity.SPENT, new ItemStack(SPENT, 3));
        return gen;
    }

    @Test
    void funnelTakesFromTheGeneratorThroughTheCapability() {
        ShieldGeneratorBlockEntity gen = generator();
        // The down face exposes only the spent slot, so its slot 0 is the generator's slot 1; one
        // spent cell comes out.
        assertEquals(new ItemStack(SPENT, 1), itemHandler(gen, Direction.DOWN).extractItem(0, 1, false));
        // A null side gives both slots in generator order. Taking 2 coal leaves 6, and the earlier
        // extraction left 2 spent cells.
        IItemHandler whole = itemHandler(gen, null);
        assertEquals(2, whole.getSlots());
        assertEquals(new ItemStack(COAL, 2), whole.extractItem(0, 2, false));
        assertEquals(List.of(new ItemStack(COAL, 6), new ItemStack(SPENT, 2)), List.of(gen.getItem(0), gen.getItem(1)));
    }

    @Test
    void aFaceOffersOnlyItsSlotsAndNoHandlerWhenDisabled() {
        ShieldGeneratorBlockEntity gen = generator();
        // The top face offers only the fuel slot, which refuses extraction but takes all 4 coal,
        // shown by an EMPTY remainder.
        IItemHandler top = itemHandler(gen, Direction.UP);
        assertEquals(1, top.getSlots());
        assertEquals(ItemStack.EMPTY, top.extractItem(0, 1, false));
        assertEquals(ItemStack.EMPTY, top.insertItem(0, new ItemStack(COAL, 4), false));
        // The down face refuses fuel and hands the 4 coal back, so the fuel slot holds 8 + 4 = 12.
        assertEquals(new ItemStack(COAL, 4), itemHandler(gen, Direction.DOWN).insertItem(0, new ItemStack(COAL, 4), false));
        assertEquals(new ItemStack(COAL, 12), gen.getItem(ShieldGeneratorBlockEntity.FUEL));
        ServerConfig.ITEM_CAPABILITY_ENABLED.set(false);
        // With the capability disabled there is no handler at all, not an empty one.
        assertNull(itemHandler(gen, null));
    }

    private static List<Boolean> pass(KalkanBlockEntity k, ServerPlayer... players) {
        return List.of(players).stream().map(k::canEntityPass).toList();
    }

    private static KalkanBlockEntity teamShield() {
        // nanoTime makes each owner name different, so each call gets a new player and a new team.
        ServerPlayer owner = player("Owner" + System.nanoTime());
        Team team = FTBTeamsAPI.api().getManager().createTeam(owner.getUUID());
        team.setRank(carol.getUUID(), TeamRank.MEMBER);
        team.setRank(erin.getUUID(), TeamRank.ALLY);
        KalkanBlockEntity k = shield(owner);
        k.trust("Bob");
        return k;
    }

    @Test
    void teamMembersAndAlliesPassWhenTrustIsOn() {
        KalkanBlockEntity k = teamShield();
        ServerConfig.FTB_TEAMS_TRUST.set(true);
        // bob passes by name trust, carol and erin by team rank, and dave has neither.
        assertEquals(List.of(true, true, true, false), pass(k, bob, carol, erin, dave));
    }

    @Test
    void noTeamPassWhenTrustIsOffOrTheManagerIsNotLoaded() {
        KalkanBlockEntity k = teamShield();
        // With the config at its reset default, team trust is off, so only name trust lets anyone
        // through.
        assertEquals(List.of(true, false, false), pass(k, bob, carol, erin));
        ServerConfig.FTB_TEAMS_TRUST.set(true);
        FTBTeamsAPI.api().setManagerLoaded(false);
        // The finally block restores the manager flag, because the per-test reset covers only the
        // configs, not this flag.
        try {
            assertEquals(List.of(true, false, false), pass(k, bob, carol, erin));
        } finally {
            FTBTeamsAPI.api().setManagerLoaded(true);
        }
    }
}
