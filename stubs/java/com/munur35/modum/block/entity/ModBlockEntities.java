// Stand-in for ShieldGrid's block entity types.
package com.munur35.modum.block.entity;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    private static final BlockEntityType<KalkanBlockEntity> KALKAN_TYPE = new BlockEntityType<>("shieldgrid:kalkan");
    private static final BlockEntityType<ShieldGeneratorBlockEntity> GENERATOR_TYPE =
            new BlockEntityType<>("shieldgrid:shield_generator");

    public static final Supplier<BlockEntityType<KalkanBlockEntity>> KALKAN = () -> KALKAN_TYPE;
    public static final Supplier<BlockEntityType<ShieldGeneratorBlockEntity>> SHIELD_GENERATOR = () -> GENERATOR_TYPE;

    private ModBlockEntities() {}
}
