// Stand-in for Minecraft's Player: id, profile, position and permission level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final GameProfile profile;
    private Vec3 position = Vec3.ZERO;
    private int permissionLevel;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 pos) {
        position = pos;
    }

    /**
     * Stored field here; Minecraft's ServerPlayer gets its level from the server's operator list.
     */
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }
}
