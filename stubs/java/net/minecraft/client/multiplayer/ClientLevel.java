// Stand-in for Minecraft's ClientLevel: the client's copy of a level, recording the particles it spawns.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final RandomSource random = new RandomSource();
    public final List<String> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void addParticle(String type, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(type);
    }
}
