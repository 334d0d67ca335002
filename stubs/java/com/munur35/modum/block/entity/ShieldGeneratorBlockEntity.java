// Stand-in for ShieldGrid's shield generator: fuel goes in from the top and sides, spent cells come out below.
package com.munur35.modum.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ShieldGeneratorBlockEntity extends BlockEntity implements WorldlyContainer {
    public static final int FUEL = 0;
    public static final int SPENT = 1;
    private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY};

    public ShieldGeneratorBlockEntity(BlockPos pos) {
        super(ModBlockEntities.SHIELD_GENERATOR.get(), pos, new BlockState());
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == Direction.DOWN ? new int[]{SPENT} : new int[]{FUEL};
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot == FUEL;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot == SPENT;
    }

    @Override
    public String toString() {
        return Arrays.toString(items);
    }
}
