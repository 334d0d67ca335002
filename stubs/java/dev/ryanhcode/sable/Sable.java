// Stand-in for Sable: knows which block entities sit in a sub-level (a moving ship).
package dev.ryanhcode.sable;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {}

    public static final class Helper {
        private final Map<BlockEntity, String> subLevels = new WeakHashMap<>();

        public void place(BlockEntity be, String subLevel) {
            subLevels.put(be, subLevel);
        }

        public Object getContainingClient(BlockEntity be) {
            return subLevels.get(be);
        }
    }
}
