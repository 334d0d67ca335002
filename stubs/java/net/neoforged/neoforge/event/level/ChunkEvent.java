// Stand-in for NeoForge's ChunkEvent.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public final class ChunkEvent {
    private ChunkEvent() {}

    public static class Load extends Event {
        private final Level level;
        private final LevelChunk chunk;

        public Load(Level level, LevelChunk chunk) {
            this.level = level;
            this.chunk = chunk;
        }

        public Level getLevel() {
            return level;
        }

        public LevelChunk getChunk() {
            return chunk;
        }
    }
}
