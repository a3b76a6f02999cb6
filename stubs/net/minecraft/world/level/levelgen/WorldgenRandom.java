// Stand-in for Minecraft's WorldgenRandom: the random a structure lays itself out with.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/**
 * Only delegates to the source. Minecraft's class also has seed-setting methods.
 */
public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) { this.source = source; }

    @Override public int nextInt(int bound) { return source.nextInt(bound); }
    @Override public boolean nextBoolean() { return source.nextBoolean(); }
    @Override public float nextFloat() { return source.nextFloat(); }
    @Override public double nextDouble() { return source.nextDouble(); }
    @Override public long nextLong() { return source.nextLong(); }
}
