// Stand-in for Minecraft's Frustum: a box is visible when part of it lies ahead of the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record Frustum(Vec3 camera, Vec3 look) {
    public boolean isVisible(AABB box) {
        for (int c = 0; c < 8; c++) {
            double x = ((c & 1) == 0 ? box.minX : box.maxX) - camera.x;
            double y = ((c & 2) == 0 ? box.minY : box.maxY) - camera.y;
            double z = ((c & 4) == 0 ? box.minZ : box.maxZ) - camera.z;
            if (x * look.x + y * look.y + z * look.z > 0) {
                return true;
            }
        }
        return false;
    }
}
