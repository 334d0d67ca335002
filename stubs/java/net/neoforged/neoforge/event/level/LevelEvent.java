// Stand-in for NeoForge's LevelEvent.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public final class LevelEvent {
    private LevelEvent() {}

    public static class Unload extends Event {
        private final Level level;

        public Unload(Level level) {
            this.level = level;
        }

        public Level getLevel() {
            return level;
        }
    }
}
