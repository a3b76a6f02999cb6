/*
 * Pure functions of seed and x/z that shape the organic desert: the ground pattern, pore paths and
 * their edges, lakes, and ichor depth from winding rivers. They keep no state, so every call with
 * the same inputs agrees, and the feature can query neighbouring columns in any order. Shapes come
 * from hashed lattice value noise and from jittered cell grids that place elliptical blobs. Rivers
 * follow sine waves around the middle of 128-block bands, broken into lengths by riverSegment.
 */
package evvomex.thesift.worldgen;

/** Deterministic, seed-based shapes for The Sift's organic desert. */
public final class OrganicDesertShape {
    private OrganicDesertShape() {}

    /** 0 cartilage, 1 pores, 2 dry sculk. */
    public static int ground(long seed, int x, int z) {
        // Dry sculk is tested first, so it overrides both pore paths and pore patches.
        if (patch(seed ^ 0x445259L, x, z, 56, 0.32, 4.0, 7.0)) return 2;
        if (porePath(seed, x, z) || patch(seed ^ 0x424c4f42L, x, z, 32, 0.65, 4.0, 7.5)) return 1;
        return 0;
    }

    /** Thin warped noise lines that form pore paths. */
    public static boolean porePath(long seed, int x, int z) {
        // Each axis is shifted by five times a noise value, which bends the straight zero contours
        // into wavy lines.
        double wx = x + 5.0 * noise(seed + 11L, x, z, 27.0);
        double wz = z + 5.0 * noise(seed + 23L, x, z, 27.0);
        // Only points where the noise is near zero pass, giving thin lines along its zero contour.
        return Math.abs(noise(seed ^ 0x504f524553L, wx, wz, 38.0)) < 0.075;
    }

    public static boolean poreEdge(long seed, int x, int z) {
        // True for a non-pore column within Manhattan distance 3 of a pore-path column that ground
        // still classifies as pores, not one turned into dry sculk.
        if (ground(seed, x, z) == 1) return false;
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                if (Math.abs(dx) + Math.abs(dz) <= 3
                        && porePath(seed, x + dx, z + dz) && ground(seed, x + dx, z + dz) == 1) return true;
        return false;
    }

    /** Sparse elliptical lake patches. */
    public static boolean lake(long seed, int x, int z) {
        return patch(seed ^ 0x4c414b45L, x, z, 48, 0.85, 6.5, 11.0);
    }

    /**
     * Ichor depth of a column: 0 leaves it dry, 1 is shallow, 2 is deep.
     */
    public static int waterDepth(long seed, int x, int z) {
        int river = horizontalRiverDepth(seed, x, z);
        // Horizontal rivers win and are the only source of depth 2; vertical rivers and lakes give
        // depth 1.
        if (river > 0) return river;
        int region = Math.floorDiv(x, 128);
        for (int neighbor = -1; neighbor <= 1; neighbor++) {
            long regionSeed = seed ^ (region + neighbor) * 0x9E3779B97F4A7C15L;
            // A vertical band carries a river only when this value is at least 0.55.
            if (SiftTerrainShapeNoise.unit(regionSeed + 91L) < 0.55) continue;
            if (!riverSegment(regionSeed + 123L, z, 64, 88)) continue;
            double phase = SiftTerrainShapeNoise.unit(regionSeed + 17L) * Math.PI * 2.0;
            // Example: band 0, z = 0, phase 0: the centre is 64 and the width is 1.95, so columns
            // x = 63 to 65 are ichor.
            double centre = (region + neighbor) * 128 + 64
                    + 15.0 * Math.sin(z / 35.0 + phase) + 5.0 * Math.sin(z / 15.0);
            double width = 1.6 + 0.7 * (0.5 + 0.5 * Math.sin(z / 39.0 + phase));
            if (Math.abs(x - centre) <= width) return 1;
        }
        return lake(seed, x, z) ? 1 : 0;
    }


    /**
     * Rivers running along x, at most one per 128-block band of z, winding
     * around the middle of the band. Depth is 2 near the centre of the widest
     * stretches and 1 elsewhere on the river.
     */
    public static int horizontalRiverDepth(long seed, int x, int z) {
        // The bands on either side of the column's own z band are checked too.
        int region = Math.floorDiv(z, 128);
        for (int neighbor = -1; neighbor <= 1; neighbor++) {
            long regionSeed = seed ^ (region + neighbor) * 7146057691288625177L;
            if (!riverSegment(regionSeed + 123L, x, 72, 96)) continue;
            double phase = SiftTerrainShapeNoise.unit(regionSeed) * Math.PI * 2.0;
            double centre = (region + neighbor) * 128 + 64
                    + 17.0 * Math.sin(x / 31.0 + phase) + 5.0 * Math.sin(x / 13.0 - phase);
            double reach = 1.55 + 0.8 * (0.5 + 0.5 * Math.sin(x / 43.0 + phase));
            double distance = Math.abs(z - centre);
            // Reach runs from 1.55 to 2.35, so depth 2 needs the widening sine near its peak and a
            // distance under 0.65, roughly the centre block.
            if (distance <= reach) return reach > 2.15 && distance < 0.65 ? 2 : 1;
        }
        return 0;
    }




    /**
     * Splits the axis into 128-long laps shifted by start. Each lap gets its own river length, in
     * whole blocks from minLength to maxLength, and positions past it are gaps. Example: start 10
     * and coordinate 100 give a remainder of 110, beyond any length, so no river.
     */
    private static boolean riverSegment(long regionSeed, int coordinate, int minLength, int maxLength) {
        int start = (int) (SiftTerrainShapeNoise.unit(regionSeed) * 128.0);
        int lap = Math.floorDiv(coordinate + start, 128);
        int length = minLength + (int) (SiftTerrainShapeNoise.unit(regionSeed ^ lap * -7723592293110705685L)
                * (maxLength - minLength + 1));
        return Math.floorMod(coordinate + start, 128) < length;
    }
    /**
     * Each of the 3×3 nearby cells holds a blob when its roll is at most occurrence. The centre
     * sits in the middle half of the cell and each radius lies between the minimum and maximum.
     * The point is warped by up to 1.7 blocks, and the edge varies by up to ±15%.
     */
    private static boolean patch(long seed, int x, int z, int cell, double occurrence,
                                 double minRadius, double maxRadius) {
        int cellX = Math.floorDiv(x, cell);
        int cellZ = Math.floorDiv(z, cell);
        double warpX = 1.7 * noise(seed + 1L, x, z, 8.0);
        double warpZ = 1.7 * noise(seed + 2L, x, z, 8.0);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long cellSeed = seed ^ (cellX + dx) * -7046029254386353131L
                        ^ (cellZ + dz) * 7146057691288625177L;
                if (SiftTerrainShapeNoise.unit(cellSeed + 31L) > occurrence) continue;
                double centreX = (cellX + dx) * cell + cell
                        * (0.25 + 0.5 * SiftTerrainShapeNoise.unit(cellSeed + 47L));
                double centreZ = (cellZ + dz) * cell + cell
                        * (0.25 + 0.5 * SiftTerrainShapeNoise.unit(cellSeed + 59L));
                double radiusX = minRadius + (maxRadius - minRadius)
                        * SiftTerrainShapeNoise.unit(cellSeed + 71L);
                double radiusZ = minRadius + (maxRadius - minRadius)
                        * SiftTerrainShapeNoise.unit(cellSeed + 83L);
                double nx = (x + warpX - centreX) / radiusX;
                double nz = (z + warpZ - centreZ) / radiusZ;
                double jag = 1.0 + 0.15 * noise(seed + 97L, x, z, 5.0);
                if (nx * nx + nz * nz < jag) return true;
            }
        }
        return false;
    }
    /**
     * Value noise with lattice spacing scale and smoothstep weights. The last line blends the two
     * rows (a to b, c to d) bilinearly.
     */
    private static double noise(long seed, double x, double z, double scale) {
        double fx = x / scale;
        double fz = z / scale;
        long x0 = (long) Math.floor(fx);
        long z0 = (long) Math.floor(fz);
        double tx = fx - x0;
        double tz = fz - z0;
        tx = tx * tx * (3.0 - 2.0 * tx);
        tz = tz * tz * (3.0 - 2.0 * tz);
        double a = value(seed, x0, z0);
        double b = value(seed, x0 + 1, z0);
        double c = value(seed, x0, z0 + 1);
        double d = value(seed, x0 + 1, z0 + 1);
        return a + (b - a) * tx + (c + (d - c) * tx - a - (b - a) * tx) * tz;
    }

    /**
     * Hashes one lattice point and rescales unit by ×2 − 1, so a value of 0.5 gives 0.
     */
    private static double value(long seed, long x, long z) {
        long mixed = seed ^ x * -7046029254386353131L ^ z * 7146057691288625177L;
        return SiftTerrainShapeNoise.unit(mixed) * 2.0 - 1.0;
    }
}
