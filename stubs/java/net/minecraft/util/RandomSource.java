// Stand-in for Minecraft's RandomSource: a random number source.
package net.minecraft.util;

public class RandomSource extends java.util.Random {
}
