// Stand-in for NeoForge's SidedInvWrapper: only a face's slots, with the container's face checks.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

public class SidedInvWrapper extends InvWrapper {
    private final WorldlyContainer inv;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        super(inv);
        this.inv = inv;
        this.side = side;
    }

    @Override
    protected int slot(int i) {
        // An index past the face's slots throws here; NeoForge maps it to -1 and treats the slot
        // as empty.
        return inv.getSlotsForFace(side)[i];
    }

    @Override
    protected boolean canInsert(int slot, ItemStack stack) {
        return inv.canPlaceItemThroughFace(slot, stack, side);
    }

    @Override
    protected boolean canExtract(int slot, ItemStack stack) {
        return inv.canTakeItemThroughFace(slot, stack, side);
    }

    @Override
    public int getSlots() {
        return inv.getSlotsForFace(side).length;
    }
}
