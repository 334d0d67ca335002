// Stand-in for ShieldGrid's ShieldZone: the box a shield of a given size protects around its block.
package com.munur35.modum.shield;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record ShieldZone(AABB bounds) implements ShieldShape {
    public static AABB getBounds(Vec3 centre, int size) {
        double h = size / 2.0;
        return new AABB(centre.x - h, centre.y - h, centre.z - h, centre.x + h, centre.y + h, centre.z + h);
    }

    @Override
    public boolean contains(Vec3 p) {
        return bounds.contains(p);
    }
}
