// Stand-in for ShieldGrid's ShieldRegistry: the active shields of each level.
package com.munur35.modum.shield;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ShieldRegistry {
    private static final Map<Level, Map<BlockPos, ActiveShield>> ACTIVE = new WeakHashMap<>();

    private ShieldRegistry() {}

    private static Map<BlockPos, ActiveShield> of(Level level) {
        return ACTIVE.computeIfAbsent(level, l -> new ConcurrentHashMap<>());
    }

    public static List<ActiveShield> getActive(Level level) {
        return List.copyOf(of(level).values());
    }

    public static @Nullable ActiveShield getActive(Level level, BlockPos pos) {
        return of(level).get(pos);
    }

    public static void register(Level level, ActiveShield shield) {
        of(level).put(shield.sourcePos(), shield);
    }

    public static void unregister(Level level, BlockPos pos) {
        of(level).remove(pos);
    }
}
