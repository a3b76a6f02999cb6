/*
 * Blends pseudo-random values hashed at the eight integer lattice corners around a point, using
 * trilinear weights eased by the quintic 6t^5 − 15t^4 + 10t^3, so equal seed and coordinates
 * always give equal results.
 */
package evvomex.thesift.worldgen;

/** Smooth 3-D value noise in [-1, 1] over seeded lattice values. */
public final class SiftOrganicNoise {
    private SiftOrganicNoise() {}

    public static double sample(long seed, double x, double y, double z) {
        long cx = (long) Math.floor(x), cy = (long) Math.floor(y), cz = (long) Math.floor(z);
        double tx = fade(x - cx), ty = fade(y - cy), tz = fade(z - cz);
        double value = 0.0;
        for (int corner = 0; corner < 8; corner++) {
            // Bits 0, 1 and 2 of the corner index pick the x, y and z offsets, so corner 5 is the
            // offset (1, 0, 1).
            int ox = corner & 1, oy = corner >> 1 & 1, oz = corner >> 2 & 1;
            double weight = (ox == 1 ? tx : 1.0 - tx) * (oy == 1 ? ty : 1.0 - ty) * (oz == 1 ? tz : 1.0 - tz);
            value += weight * lattice(seed, cx + ox, cy + oy, cz + oz);
        }
        return value;
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lattice(long seed, long x, long y, long z) {
        return SiftTerrainShapeNoise.unit(seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL ^ z * 0x165667B19E3779F9L) * 2.0 - 1.0;
    }
}
