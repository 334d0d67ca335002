// Stand-in for NeoForge's InvWrapper: a whole Container as an IItemHandler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private static final int MAX_STACK = 64;
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    // The container slot behind a handler slot.
    protected int slot(int i) {
        return i;
    }

    protected boolean canInsert(int slot, ItemStack stack) {
        return true;
    }

    protected boolean canExtract(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int i) {
        return inv.getItem(slot(i));
    }

    @Override
    public ItemStack insertItem(int i, ItemStack stack, boolean simulate) {
        int s = slot(i);
        ItemStack in = inv.getItem(s);
        // Only the items are compared, not their components, unlike NeoForge, which needs both to
        // match.
        if (stack.isEmpty() || !canInsert(s, stack) || !in.isEmpty() && !in.getItem().equals(stack.getItem())) {
            return stack;
        }
        // The limit here is always 64, while NeoForge's InvWrapper uses the smaller of the stack's
        // and the slot's limits.
        int moved = Math.min(stack.getCount(), MAX_STACK - in.getCount());
        if (!simulate && moved > 0) {
            inv.setItem(s, stack.copyWithCount(in.getCount() + moved));
        }
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int i, int amount, boolean simulate) {
        int s = slot(i);
        ItemStack in = inv.getItem(s);
        if (in.isEmpty() || !canExtract(s, in)) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(amount, in.getCount());
        if (!simulate) {
            inv.setItem(s, in.copyWithCount(in.getCount() - taken));
        }
        return in.copyWithCount(taken);
    }
}
