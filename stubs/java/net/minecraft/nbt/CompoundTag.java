// Stand-in for Minecraft's CompoundTag: named values saved with a block entity.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void putBoolean(String key, boolean v) {
        tags.put(key, v);
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof Boolean b && b;
    }

    public void putByte(String key, byte v) {
        tags.put(key, v);
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof Byte b ? b : 0;
    }

    public void putInt(String key, int v) {
        tags.put(key, v);
    }

    /**
     * Only a value put as an int comes back; Minecraft also converts other numeric tags, so a
     * stored byte reads here as 0.
     */
    public int getInt(String key) {
        return tags.get(key) instanceof Integer i ? i : 0;
    }

    public void putFloat(String key, float v) {
        tags.put(key, v);
    }

    public float getFloat(String key) {
        return tags.get(key) instanceof Float f ? f : 0F;
    }

    public void putString(String key, String v) {
        tags.put(key, v);
    }

    public String getString(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public void putUUID(String key, UUID v) {
        tags.put(key, v);
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof UUID;
    }

    public UUID getUUID(String key) {
        return (UUID) tags.get(key);
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
