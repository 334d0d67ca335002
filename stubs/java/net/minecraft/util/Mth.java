// Stand-in for Minecraft's Mth: maths constants.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {}
}
