/*
 * Derives cave floor layers from a world seed: the constructor fixes 36 rising base heights, and
 * fillColumn bends them per column with smooth value noise into a stack of floors. Other methods
 * reuse that noise under different salts to choose dry floors, floor styles in height bands and
 * vegetation density, so results depend only on seed and coordinates.
 */
package evvomex.thesift.worldgen;

import java.util.Arrays;

public final class SiftCaveLayers {
    private final long seed;
    private final int[] heights = new int[36];

    public SiftCaveLayers(long seed) {
        this.seed = seed ^ 0x1D6A28371B9C4E5FL;
        int current = -24;
        for (int index = 0; index < heights.length; index++) {
            // Each height climbs by 9 plus three times a seeded sample, truncated; a sample of 0.5
            // adds 10, giving -14 for the first layer.
            current += 9 + (int)(SiftTerrainShapeNoise.unit(this.seed + index * 71L) * 3.0D);
            heights[index] = current;
        }
    }

    public int[] column(int x, int z, int minY, int maxY) {
        // Index y - minY holds the 1-based layer number of a floor at y, or 0; maxY below minY
        // gives a negative length and throws.
        int[] floors = new int[maxY - minY];
        fillColumn(x, z, minY, floors);
        return floors;
    }

    void fillColumn(int x, int z, int minY, int[] floors) {
        // A reused buffer must be cleared, since only floor slots are written.
        Arrays.fill(floors, 0);
        int maxY = minY + floors.length;
        // sample the relief in a rotated frame so all layers share one regional direction
        double facingX = x * 0.8D + z * 0.6D;
        double facingZ = z * 0.8D - x * 0.6D;
        // broad slope shared by every layer in this column
        double localProfile = 1.15D * field(seed, facingX + 113.0D, facingZ - 97.0D, 72.0D);
        int previous = Integer.MIN_VALUE;
        for (int index = 0; index < heights.length; index++) {
            int wave = (int)Math.round(localProfile + 0.85D * field(seed + index * 33721L, facingX, facingZ, 28.0D));
            // adjacent floors stay 8..12 blocks apart
            int floor = heights[index] + wave;
            if (previous != Integer.MIN_VALUE) floor = Math.max(previous + 8, Math.min(previous + 12, floor));
            // stop once a floor climbs past the requested range
            if (floor >= maxY) break;
            // The first floor is never clamped, and floors below minY still set previous so the
            // spacing holds once they reach the range.
            previous = floor;
            if (floor >= minY) floors[floor - minY] = index + 1;
        }
    }

    public boolean dryFloor(int x, int z) {
        return field(seed ^ 0x913BL, x, z, 36.0D) > 0.48D;
    }

    public int floorStyle(int x, int y, int z) {
        // Bands are 12 blocks tall, edges shifted up to two blocks by noise; y 30 with field 0.5
        // gives floor(31 / 12) = band 2, and the whole band shares one style.
        int band = (int)Math.floor((y + 2.0D * field(seed ^ 0x73A1L, x, z, 80.0D)) / 12.0D);
        return (int)(SiftTerrainShapeNoise.unit(seed + band * 0x9E3779B97F4A7C15L) * 5.0D);
    }

    public float vegetationDensity(int x, int y, int z) {
        // Precedence makes the salt seed ^ ((y / 16) * 25273); division truncates toward zero, so
        // y from -15 to 15 share one salt.
        return (float)(0.84D + 0.20D * field(seed ^ (y / 16) * 25273L, x, z, 18.0D));
    }

    /**
     * Value noise: lattice values from cell at the given scale, blended bilinearly with faded
     * weights, so the result stays within the four corner values.
     */
    private static double field(long salt, double x, double z, double scale) {
        double sampleX = x / scale;
        double sampleZ = z / scale;
        long x0 = (long)Math.floor(sampleX);
        long z0 = (long)Math.floor(sampleZ);
        double tx = smooth(sampleX - x0);
        double tz = smooth(sampleZ - z0);
        double a = cell(salt, x0, z0), b = cell(salt, x0 + 1, z0);
        double c = cell(salt, x0, z0 + 1), d = cell(salt, x0 + 1, z0 + 1);
        return (a + (b - a) * tx) * (1.0D - tz) + (c + (d - c) * tx) * tz;
    }

    private static double cell(long salt, long x, long z) {
        // Hashes the lattice point with two large odd multipliers and maps the unit sample u to 2u
        // - 1.
        return SiftTerrainShapeNoise.unit(salt + x * 0x9E3779B97F4A7C15L + z * 0x632BE59BD9B4E019L) * 2.0D - 1.0D;
    }

    private static double smooth(double t) {
        // Quintic fade 6t^5 - 15t^4 + 10t^3 maps 0, 0.5 and 1 to themselves, flat at both ends so
        // cell edges show no creases.
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }
}
