/*
 * Picks a biome for a quart position from the biome samples carried by a map of blending data. It
 * first finds the single nearest sample at the same quart Y, and returns null if there is none or
 * if it lies beyond a wavy distance limit. Very close samples win outright. Farther away, the
 * query point is shifted by smooth value noise, and every sample within RANGE adds a weight for
 * its biome. The heaviest biome is returned. Ties are broken by sample position and by key text,
 * so the result does not depend on map iteration order.
 */
package evvomex.thesift.worldgen;

import java.util.HashMap;
import java.util.Map;

import evvomex.thesift.mixin.SiftBlendingDataInvoker;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.blending.BlendingData;

/** Smooths biome transitions from the biomes stored in blending data. */
public final class SiftBiomeTransition {
    /**
     * Cutoff radius in quart units: samples with squared distance of at least 27² add no weight.
     */
    private static final double RANGE = 27.0;

    private SiftBiomeTransition() {}

    public static Holder<Biome> sample(Map<Long, BlendingData> blending, int quartX, int quartY, int quartZ) {
        Nearest nearest = new Nearest();
        blending.forEach((packed, data) -> ((SiftBlendingDataInvoker)data).theSift$biomes(
            QuartPos.fromSection(ChunkPos.getX(packed)), quartY, QuartPos.fromSection(ChunkPos.getZ(packed)),
            (x, z, biome) -> nearest.accept(quartX, quartZ, x, z, biome)));
        // d is measured in quarts from the unshifted query point.
        double d = Math.sqrt(nearest.distanceSquared);
        // limit varies between 14 - 8.2 = 5.8 and 14 + 8.2 = 22.2 quarts, so the edge of the
        // blended zone is lobed rather than circular.
        if (nearest.biome == null || d > limit(quartX, quartZ)) return null;
        if (d <= 2.0) return nearest.biome;

        // The jitter grows with distance, from smooth(1/3) * 3 ≈ 0.78 quarts at d = 2 up to a full
        // 3 quarts from d = 6 onward.
        double strength = smooth(d / 6.0) * 3.0;
        // The two noise calls use different offsets, so X and Z shifts are independent; each is
        // strength times a value in [-1, 1].
        double sx = quartX + strength * noise(quartX / 18.0 + 37.7, quartZ / 18.0 - 21.3);
        double sz = quartZ + strength * noise(quartX / 18.0 - 71.1, quartZ / 18.0 + 53.6);
        Map<Holder<Biome>, Double> weights = new HashMap<>();
        blending.forEach((packed, data) -> ((SiftBlendingDataInvoker)data).theSift$biomes(
            QuartPos.fromSection(ChunkPos.getX(packed)), quartY, QuartPos.fromSection(ChunkPos.getZ(packed)),
            (x, z, biome) -> {
                double r2 = (double)(quartX - x) * (quartX - x) + (double)(quartZ - z) * (quartZ - z);
                if (r2 >= RANGE * RANGE) return;
                // r depends on the unshifted distance and fades to 0 at RANGE, while dx and dz use
                // the shifted point.
                double dx = sx - x, dz = sz - z, r = 1.0 - r2 / (RANGE * RANGE);
                // Weight is r² / (dist² + 1)²: a sample exactly at the shifted point with r2 = 0
                // scores 1, and one at shifted dist² = 3 scores 1/16.
                weights.merge(biome, r * r / ((dx * dx + dz * dz + 1.0) * (dx * dx + dz * dz + 1.0)), Double::sum);
            }));

        Holder<Biome> best = nearest.biome;
        // Every weight is positive, because r > 0 inside RANGE, so the first entry always replaces
        // this -1 start.
        double bestWeight = -1;
        for (var entry : weights.entrySet()) {
            if (entry.getValue() > bestWeight || (entry.getValue() == bestWeight
                && entry.getKey().unwrapKey().toString().compareTo(best.unwrapKey().toString()) < 0)) {
                best = entry.getKey();
                bestWeight = entry.getValue();
            }
        }
        return best;
    }

    /** One coherent lobed distance limit. */
    static double limit(double x, double z) {
        return 14.0
            + 4.0 * Math.sin(x * 0.120 + z * 0.030 + 1.7)
            + 3.0 * Math.sin(x * 0.050 + z * 0.160 - 2.3)
            + 1.2 * Math.sin(x * 0.080 - z * 0.090 + 0.8);
    }

    /**
     * Clamped smoothstep: 0 maps to 0, 0.5 to 0.5, and 1 to 1, with zero slope at both ends.
     */
    private static double smooth(double t) {
        t = Math.max(0.0, Math.min(1.0, t));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Bilinear value noise over the integer lattice, eased with smooth; the result stays within
     * [-1, 1].
     */
    private static double noise(double x, double z) {
        int ix = (int)Math.floor(x), iz = (int)Math.floor(z);
        double tx = smooth(x - ix), tz = smooth(z - iz);
        double a = value(ix, iz), b = value(ix + 1, iz);
        double c = value(ix, iz + 1), d = value(ix + 1, iz + 1);
        return (a + (b - a) * tx) * (1.0 - tz) + (c + (d - c) * tx) * tz;
    }

    /**
     * Mixes the lattice coordinates with multiply and xor-shift rounds, then scales the top 53
     * bits to [0, 1) and maps that to [-1, 1); equal inputs always give equal output.
     */
    private static double value(int x, int z) {
        long h = x * 7146057691288625177L ^ z * -7046029254386353131L ^ 0x6a09e667f3bcc909L;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        return ((h ^ (h >>> 31)) >>> 11) * 0x1.0p-53 * 2.0 - 1.0;
    }

    /**
     * Keeps the closest sample seen; equal distances keep the smaller source X, then the smaller
     * source Z.
     */
    private static final class Nearest {
        private double distanceSquared = Double.POSITIVE_INFINITY;
        private Holder<Biome> biome;
        private int sourceX = Integer.MAX_VALUE, sourceZ = Integer.MAX_VALUE;
        private void accept(int x, int z, int sx, int sz, Holder<Biome> source) {
            // The products are computed in double so large quart differences cannot overflow int.
            double r2 = (double)(x - sx) * (x - sx) + (double)(z - sz) * (z - sz);
            if (r2 < distanceSquared || (r2 == distanceSquared
                && (sx < sourceX || (sx == sourceX && sz < sourceZ)))) {
                distanceSquared = r2;
                biome = source;
                sourceX = sx;
                sourceZ = sz;
            }
        }
    }
}
