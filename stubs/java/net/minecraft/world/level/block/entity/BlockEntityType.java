// Stand-in for Minecraft's BlockEntityType.
package net.minecraft.world.level.block.entity;

public record BlockEntityType<T extends BlockEntity>(String name) {}
