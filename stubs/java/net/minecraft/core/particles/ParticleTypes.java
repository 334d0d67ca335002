// Stand-in for Minecraft's ParticleTypes: particle names.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Plain names here; Minecraft's are particle type objects.
     */
    public static final String CLOUD = "cloud";
    public static final String SMALL_FLAME = "small_flame";

    private ParticleTypes() {}
}
