/*
 * Places vertical columns on a 24-block grid and checks terrain for them. salt gives each grid
 * cell its own hash, anchorX and anchorZ jitter a position inside that cell, and contains tests
 * whether a block lies inside a tapered, leaning elliptical column between bottom and top. The
 * remaining methods query a Terrain view. findSupport picks a nearby column with a tall gap
 * between a low ground run and an overhead solid slab. attachmentY and capTop find where that
 * column meets the slab, and floatingFragments collects small ground bodies that stay inside one
 * 16×16 area.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SiftStrataSupportShape {
    /**
     * SPACING is the cell size used by anchorX and anchorZ; SEARCH_RADIUS bounds the disc that
     * findSupport scans.
     */
    public static final int SPACING = 24, SEARCH_RADIUS = 6, FOOTPRINT_RADIUS = 8;

    private SiftStrataSupportShape() {}

    /**
     * The seed and both cell coordinates are mixed with constant multipliers before hashing, so
     * each seed and cell pair feeds the hash a different value.
     */
    public static long salt(long seed, int cellX, int cellZ) {
        return SiftTerrainShapeNoise.hash(
                seed ^ 0x1F90B32A631FE18DL
                        ^ cellX * 7146057691288625177L
                        ^ cellZ * -7046029254386353131L
        );
    }

    public static int anchorX(long salt, int cellX) {
        // The position starts at the cell's middle (cellX*24+12), adds the truncated product of
        // unit(salt) and 9, and subtracts 4. If unit returns 0.5, the jitter is (int)4.5-4 = 0 and
        // the anchor stays at the middle.
        return cellX * SPACING + 12 + (int) (SiftTerrainShapeNoise.unit(salt) * 9) - 4;
    }

    public static int anchorZ(long salt, int cellZ) {
        // Xoring the salt with a constant gives the Z jitter a draw separate from the X jitter.
        return cellZ * SPACING + 12 + (int) (SiftTerrainShapeNoise.unit(salt ^ 0x937DA3L) * 9) - 4;
    }

    public static boolean contains(
            long salt,
            int anchorX,
            int anchorZ,
            int bottom,
            int top,
            int x,
            int y,
            int z
    ) {
        // This is the fraction of the way from bottom to top, clamped to 0..1. The divisor is at
        // least 1, so top <= bottom does not divide by zero. Example: bottom 40, top 80 and y 60
        // give 0.5.
        double vertical = Math.max(
                0.0,
                Math.min(1.0, (double) (y - bottom) / Math.max(1, top - bottom))
        );
        // sin is 0 at both ends and peaks at mid-height. The centre therefore drifts up to 1.3
        // blocks toward a per-salt direction halfway up and sits on the anchor at bottom and top.
        double lean = Math.sin(vertical * Math.PI);
        double direction = SiftTerrainShapeNoise.unit(salt ^ 0x6573A1L) * Math.PI * 2.0;

        double centreX = anchorX + Math.cos(direction) * lean * 1.3;
        double centreZ = anchorZ + Math.sin(direction) * lean * 1.3;

        // The radius is a base of 2.8, plus a per-salt jitter, a bottom flare of up to 2.1 from
        // (1-v)^4, a top flare of up to 1.6 from v^6, and small noise along y. At v=0.5 the flares
        // add only 0.13 and 0.025, so the waist is about 2.8 plus jitter and noise.
        double radius = 2.8
                + SiftTerrainShapeNoise.unit(salt ^ 0x83DAB1L) * 0.9
                + 2.1 * Math.pow(1.0 - vertical, 4.0)
                + 1.6 * Math.pow(vertical, 6.0)
                + 0.35 * SiftTerrainShapeNoise.noise(salt, y, 8.0);
        // Dividing the x offset by aspect and multiplying the z offset by it turns the circle into
        // an ellipse. An aspect above 1 widens it along x and narrows it along z.
        double aspect = 0.85 + SiftTerrainShapeNoise.unit(salt ^ 0x71DA3L) * 0.3;
        double dx = (x - centreX) / aspect;
        double dz = (z - centreZ) * aspect;

        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * This is the world view that the searches below query. canSample reports whether a column may
     * be read, and the searches check it before reading columns.
     */
    public interface Terrain {
        boolean ground(int x, int y, int z);

        boolean air(int x, int y, int z);

        int surfaceY(int x, int z);

        boolean canSample(int x, int z);

        default boolean protectedRock(int x, int y, int z) {
            return false;
        }
    }

    /**
     * A chosen column at x, z, as set by findSupport. floor is the top of the lowest ground run
     * and ceiling is the lowest block of the overhead solid slab.
     */
    public record Support(int x, int z, int floor, int ceiling) {}

    public record Voxel(int x, int y, int z) {}

    /**
     * Returns the lowest y in ceiling-4..ceiling+12 where the block and the two above it are all
     * ground. Returns Integer.MIN_VALUE when the column can't be sampled or no such three-block
     * stack exists.
     */
    public static int attachmentY(Terrain terrain, Support support, int x, int z) {
        if (!terrain.canSample(x, z)) return Integer.MIN_VALUE;
        for (int y = support.ceiling() - 4; y <= support.ceiling() + 12; y++) {
            if (terrain.ground(x, y, z)
                    && terrain.ground(x, y + 1, z)
                    && terrain.ground(x, y + 2, z)) return y;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * When an attachment point exists, the result is one above it. Otherwise the result drops
     * below the ceiling by 3, plus 0.65 per block of horizontal distance from the support, rounded
     * up. Example: 5 blocks away gives ceil(3.25)=4, so ceiling-7.
     */
    public static int capTop(Terrain terrain, Support support, int x, int z) {
        int contact = attachmentY(terrain, support, x, z);
        if (contact != Integer.MIN_VALUE) return contact + 1;
        double distance = Math.hypot(x - support.x(), z - support.z());
        return support.ceiling() - 3 - (int) Math.ceil(distance * 0.65);
    }

    /**
     * Returns every ground voxel of bodies that lie wholly inside the 16×16 area from minX, minZ,
     * stay within y 60..238 and hold at most 192 voxels. A body that breaks any of these limits is
     * dropped whole.
     */
    public static List<Voxel> floatingFragments(Terrain terrain, int minX, int minZ) {
        List<Voxel> result = new ArrayList<>();
        Set<Voxel> evaluated = new HashSet<>();
        int[][] neighbours = {
                {1, 0, 0}, {-1, 0, 0},
                {0, 1, 0}, {0, -1, 0},
                {0, 0, 1}, {0, 0, -1}
        };
        for (int x = minX; x <= minX + 15; x++)
            for (int z = minZ; z <= minZ + 15; z++) {
                if (!terrain.canSample(x, z)) continue;
                boolean solidAbove = false;
                // The scan runs down from the surface, capped at 238, to 60. solidAbove carries
                // the ground state of the block one higher, so above describes y+1.
                for (int y = Math.min(238, terrain.surfaceY(x, z)); y >= 60; y--) {
                    boolean above = solidAbove;
                    boolean solid = terrain.ground(x, y, z);
                    solidAbove = solid;
                    // Only the top of a ground run with air above and no ground four blocks below starts a search
                    if (!solid || above || !terrain.air(x, y + 1, z) || terrain.ground(x, y - 4, z)) continue;
                    Voxel seed = new Voxel(x, y, z);
                    // A seed reached by an earlier flood is not searched again, whether that flood
                    // finished or was aborted.
                    if (evaluated.contains(seed)) continue;

                    ArrayDeque<Voxel> queue = new ArrayDeque<>();
                    Set<Voxel> seen = new HashSet<>();
                    List<Voxel> island = new ArrayList<>();
                    queue.add(seed);
                    boolean incomplete = false;
                    while (!queue.isEmpty()) {
                        Voxel voxel = queue.removeFirst();
                        // Neighbours can be queued more than once; seen discards the repeats.
                        if (!seen.add(voxel)) continue;
                        // Any visited voxel, air included, that lies in an unsampleable column or
                        // outside 60..238 marks the body incomplete.
                        if (!terrain.canSample(voxel.x(), voxel.z())
                                || voxel.y() < 60 || voxel.y() > 238) {
                            incomplete = true;
                            break;
                        }
                        // Air ends that branch without failing. Only ground outside the area,
                        // checked next, disqualifies a body.
                        if (!terrain.ground(voxel.x(), voxel.y(), voxel.z())) continue;
                        if (voxel.x() < minX || voxel.x() > minX + 15
                                || voxel.z() < minZ || voxel.z() > minZ + 15) {
                            incomplete = true;
                            break;
                        }
                        island.add(voxel);
                        // A 193rd voxel aborts the flood, so kept bodies hold at most 192 voxels.
                        if (island.size() > 192) {
                            incomplete = true;
                            break;
                        }
                        for (int[] offset : neighbours)
                            queue.addLast(new Voxel(
                                    voxel.x() + offset[0],
                                    voxel.y() + offset[1],
                                    voxel.z() + offset[2]
                            ));
                    }
                    // Every visited position joins evaluated, including air and positions from an
                    // aborted flood.
                    evaluated.addAll(seen);
                    if (!incomplete) result.addAll(island);
                }
            }
        return result;
    }

    /**
     * Returns the qualifying column nearest the centre within radius 6, or null. Offsets not
     * strictly closer than the best so far are skipped, so on a tie the first in dx-then-dz order
     * wins.
     */
    public static Support findSupport(Terrain terrain, int centreX, int centreZ) {
        Support best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++)
            for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                int distance = dx * dx + dz * dz;
                if (distance > SEARCH_RADIUS * SEARCH_RADIUS || distance >= bestDistance) continue;
                int x = centreX + dx, z = centreZ + dz;
                // Only two opposite corners of the 7×7 square around the column are checked.
                if (!terrain.canSample(x - 3, z - 3) || !terrain.canSample(x + 3, z + 3)) continue;
                int surface = Math.min(238, terrain.surfaceY(x, z));
                // The column needs a surface of at least 70, with ground there, air directly above
                // and ground two below.
                if (surface < 70 || !terrain.ground(x, surface, z)
                        || !terrain.air(x, surface + 1, z)
                        || !terrain.ground(x, surface - 2, z)) continue;
                // The loop walks down while the block below is ground, stopping at 12, so ceiling
                // ends at the lowest block of the slab that holds the surface.
                int ceiling = surface;
                while (ceiling > 12 && terrain.ground(x, ceiling - 1, z)) ceiling--;
                // A slab that reaches 32 or lower disqualifies the column. If it is the centre
                // column itself, the whole search returns null, even when a farther column was
                // already accepted.
                if (ceiling <= 32) {
                    if (distance == 0) return null;
                    continue;
                }
                // The floor climbs from 12 to the first ground block, then to the top of that run;
                // both loops stop at 79.
                int floor = 12;
                while (floor < 79 && !terrain.ground(x, floor, z)) floor++;
                while (floor < 79 && terrain.ground(x, floor + 1, z)) floor++;
                // The floor must be real ground, and ceiling minus floor must be at least 8.
                if (floor >= ceiling - 7 || !terrain.ground(x, floor, z)) continue;

                // Counts the sides 3 blocks away along x and z whose surface is within 5 of this
                // one; at least 2 are needed. Example: surface 100 with sides 103, 94, 99 and 110
                // gives differences 3, 6, 1 and 10, so 2 sides count and the column passes.
                int attachedSides = 0;
                for (int[] side : new int[][]{{3, 0}, {-3, 0}, {0, 3}, {0, -3}}) {
                    int sideSurface = terrain.surfaceY(x + side[0], z + side[1]);
                    if (Math.abs(sideSurface - surface) <= 5) attachedSides++;
                }
                if (attachedSides < 2) continue;
                best = new Support(x, z, floor, ceiling);
                bestDistance = distance;
            }
        return best;
    }
}
