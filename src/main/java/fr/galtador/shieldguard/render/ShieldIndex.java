/*
 * Keeps one shared set of block entities so that callers can visit the ones in a given level.
 * Entries are added and removed with track and untrack, and entities marked removed are pruned
 * lazily during forEach. Entries can also be dropped in bulk for one level, or all at once.
 */
package fr.galtador.shieldguard.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ShieldIndex {
    /**
     * Backed by a WeakHashMap, so an entity that is no longer referenced anywhere else drops out
     * without an untrack call.
     */
    private static final Set<BlockEntity> TRACKED =
        Collections.newSetFromMap(new WeakHashMap<>());

    private ShieldIndex() {}

    public static void track(BlockEntity be) {
        TRACKED.add(be);
    }

    public static void untrack(BlockEntity be) {
        TRACKED.remove(be);
    }

    public static void forEach(Level level, Consumer<BlockEntity> action) {
        if (TRACKED.isEmpty()) return;
        // Loops over a snapshot copy so that removing stale entries inside the loop does not
        // trigger a ConcurrentModificationException on the set itself.
        for (BlockEntity be : new ArrayList<>(TRACKED)) {
            if (be.isRemoved()) {
                TRACKED.remove(be);
                continue;
            }
            if (be.getLevel() == level) {
                action.accept(be);
            }
        }
    }

    public static void purgeLevel(Level level) {
        // Also drops entities whose level is null.
        TRACKED.removeIf(be -> be.getLevel() == level || be.getLevel() == null);
    }

    public static void clear() {
        TRACKED.clear();
    }
}
