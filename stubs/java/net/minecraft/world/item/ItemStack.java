// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

public record ItemStack(Item getItem, int getCount) {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    public boolean isEmpty() {
        // A null item marks empty here, where Minecraft uses air.
        return getItem == null || getCount <= 0;
    }

    public ItemStack copyWithCount(int count) {
        return count <= 0 ? EMPTY : new ItemStack(getItem, count);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : getCount + " " + getItem.name();
    }
}
