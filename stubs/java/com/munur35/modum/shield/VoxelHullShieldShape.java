// Stand-in for ShieldGrid's VoxelHullShieldShape: a ship hull's boxes in its local space, turned and placed in the world.
package com.munur35.modum.shield;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class VoxelHullShieldShape implements ShieldShape {
    private final List<AABB> localBoxes;
    private final List<AABB> localProtectedBoxes;
    private final Vec3 origin;
    private final double cos, sin;

    public VoxelHullShieldShape(List<AABB> boxes, Vec3 origin, double yawDegrees) {
        localBoxes = List.copyOf(boxes);
        localProtectedBoxes = localBoxes;
        this.origin = origin;
        cos = Math.cos(Math.toRadians(yawDegrees));
        sin = Math.sin(Math.toRadians(yawDegrees));
    }

    private Vec3 toWorldOrThrow(Vec3 local) throws ReflectiveOperationException {
        return toWorld(local);
    }

    private Vec3 toWorld(Vec3 local) {
        return new Vec3(origin.x + cos * local.x - sin * local.z, origin.y + local.y, origin.z + sin * local.x + cos * local.z);
    }

    @Override
    public boolean contains(Vec3 p) {
        double dx = p.x - origin.x, dz = p.z - origin.z;
        Vec3 local = new Vec3(cos * dx + sin * dz, p.y - origin.y, -sin * dx + cos * dz);
        return localProtectedBoxes.stream().anyMatch(b -> b.contains(local));
    }

    @Override
    public AABB bounds() {
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, z0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, z1 = -Double.MAX_VALUE;
        for (AABB b : localBoxes) {
            for (int c = 0; c < 8; c++) {
                Vec3 w = toWorld(new Vec3((c & 1) == 0 ? b.minX : b.maxX, (c & 2) == 0 ? b.minY : b.maxY, (c & 4) == 0 ? b.minZ : b.maxZ));
                x0 = Math.min(x0, w.x); y0 = Math.min(y0, w.y); z0 = Math.min(z0, w.z);
                x1 = Math.max(x1, w.x); y1 = Math.max(y1, w.y); z1 = Math.max(z1, w.z);
            }
        }
        return new AABB(x0, y0, z0, x1, y1, z1);
    }
}
