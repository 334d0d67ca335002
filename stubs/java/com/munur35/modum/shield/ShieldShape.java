// Stand-in for ShieldGrid's ShieldShape: the protected volume of a shield.
package com.munur35.modum.shield;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface ShieldShape {
    boolean contains(Vec3 p);

    AABB bounds();

    record OutlineLine(Vec3 from, Vec3 to) {}

    // Depth of a point inside the bounds (negative outside).
    default double distanceToBoundary(Vec3 p) {
        AABB b = bounds();
        return Math.min(Math.min(Math.min(p.x - b.minX, b.maxX - p.x), Math.min(p.y - b.minY, b.maxY - p.y)),
                Math.min(p.z - b.minZ, b.maxZ - p.z));
    }

    // The twelve edges of the bounds.
    default List<OutlineLine> outlineLines() {
        AABB b = bounds();
        List<OutlineLine> out = new ArrayList<>();
        for (int c = 0; c < 8; c++) {
            Vec3 from = new Vec3((c & 1) == 0 ? b.minX : b.maxX, (c & 2) == 0 ? b.minY : b.maxY, (c & 4) == 0 ? b.minZ : b.maxZ);
            if ((c & 1) == 0) out.add(new OutlineLine(from, new Vec3(b.maxX, from.y, from.z)));
            if ((c & 2) == 0) out.add(new OutlineLine(from, new Vec3(from.x, b.maxY, from.z)));
            if ((c & 4) == 0) out.add(new OutlineLine(from, new Vec3(from.x, from.y, b.maxZ)));
        }
        return out;
    }
}
