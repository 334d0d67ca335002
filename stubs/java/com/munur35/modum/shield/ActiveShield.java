// Stand-in for ShieldGrid's ActiveShield: a registered, protecting shield.
package com.munur35.modum.shield;

import com.munur35.modum.block.entity.KalkanBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public record ActiveShield(@Nullable KalkanBlockEntity sourceBlockEntity, BlockPos sourcePos, ShieldShape shape) {
    public ShieldShape effectiveShape() {
        return shape;
    }

    public AABB bounds() {
        return shape.bounds();
    }

    public boolean contains(Vec3 p) {
        return shape.contains(p);
    }

    public double distanceToBoundary(Vec3 p) {
        return shape.distanceToBoundary(p);
    }

    public List<ShieldShape.OutlineLine> outlineLines() {
        return shape.outlineLines();
    }
}
