/*
 * Classifies worldgen positions for cave decoration: where a column's rock top and underground
 * boundary lie, and whether a floor can hold plants or surface trees. rockTop feeds
 * surfaceRockBottom, which drives underground and the lush and grim biome tests. plantFloor builds
 * on broadFloor and spaghettiFloor, and surfaceTreeFloor compares a floor with rockTop samples
 * around it.
 */
package evvomex.thesift.worldgen;

import java.util.Arrays;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

final class SiftCaveHabitat {
    private SiftCaveHabitat() {}

    /**
     * A WorldGenRegion is read from the noise biome source at quarter resolution (coordinates
     * shifted right by two), and other levels use getBiome.
     */
    static Holder<Biome> biome(WorldGenLevel level, BlockPos pos) {
        return level instanceof WorldGenRegion ? level.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2) : level.getBiome(pos);
    }

    /**
     * Scans down at most 48 blocks from the worldgen surface (capped at maxY - 1, never below
     * minY) and returns the first ground block, or the capped surface if none is found.
     */
    static int rockTop(WorldGenLevel level, int x, int z) {
        int worldTop = Math.min(level.getMaxY() - 1, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, worldTop, z);
        for (int y = worldTop; y >= Math.max(level.getMinY(), worldTop - 48); y--) {
            cursor.setY(y);
            if (SiftLandmarkTerrain.isGround(level.getBlockState(cursor))) return y;
        }
        return worldTop;
    }

    static int surfaceRockBottom(WorldGenLevel level, int x, int z) {
        return surfaceRockBottom(level, x, z, rockTop(level, x, z));
    }

    static int surfaceRockBottom(WorldGenLevel level, int x, int z, int worldTop) {
        // Outside a cave biome the boundary is five blocks under the rock top; inside one, the
        // search finds the highest cave-biome y, assuming cave biomes fill one contiguous span.
        if (!TheSiftDimension.isCaveBiome(biome(level, new BlockPos(x, worldTop, z)))) return worldTop - 5;
        int lower = level.getMinY() + 5;
        int upper = level.getMaxY() - 1;
        while (lower < upper) {
            // Rounding the midpoint up makes lower = probe always advance, so the loop ends.
            int probe = (lower + upper + 1) >>> 1;
            if (TheSiftDimension.isCaveBiome(biome(level, new BlockPos(x, probe, z)))) lower = probe;
            else upper = probe - 1;
        }
        // If the rock top sits more than 12 below that cave top, the boundary jumps just above it:
        // rock top 60 and cave top 100 give 101.
        return worldTop < lower - 12 ? lower + 1 : worldTop - 5;
    }

    static boolean underground(WorldGenLevel level, BlockPos pos) {
        return pos.getY() < surfaceRockBottom(level, pos.getX(), pos.getZ());
    }

    static Holder<Biome> surfaceBiome(WorldGenLevel level, int x, int z) {
        return biome(level, new BlockPos(x, level.getMaxY() - 1, z));
    }

    static boolean lush(WorldGenLevel level, BlockPos pos) {
        return biome(level, pos).is(TheSiftDimension.OVERGROWN_CAVES) && underground(level, pos);
    }

    static boolean grim(WorldGenLevel level, BlockPos pos) {
        return biome(level, pos).is(TheSiftDimension.SOULSHALE_CAVES) && underground(level, pos);
    }

    static boolean spaghettiFloor(WorldGenLevel level, BlockPos floor) {
        // A tunnel floor: y 40 or lower, two open blocks above, and a ground ceiling 3 to 18
        // blocks up.
        if (floor.getY() > 40 || !open(level.getBlockState(floor.above())) || !open(level.getBlockState(floor.above(2)))) return false;
        for (int step = 3; step <= 18; step++) if (SiftLandmarkTerrain.isGround(level.getBlockState(floor.above(step)))) return true;
        return false;
    }

    private static boolean open(BlockState state) {
        return !SiftLandmarkTerrain.isGround(state) && state.getFluidState().isEmpty() && SiftLandmarkTerrain.canReplace(state);
    }

    static boolean plantFloor(WorldGenLevel level, BlockPos floor) {
        // Broad floors pass outright; otherwise the floor needs a tunnel or protected position,
        // ground two below, and dry ledges in two horizontal directions.
        if (broadFloor(level, floor)) return true;
        if (!spaghettiFloor(level, floor) && !SiftTerrainFeatureMemory.isProtectedTerrain(floor.getX(), floor.getY(), floor.getZ())) return false;
        if (!SiftLandmarkTerrain.isGround(level.getBlockState(floor.below(2)))) return false;
        int neighbours = 0;
        for (var direction : Direction.Plane.HORIZONTAL) {
            var side = floor.relative(direction);
            for (int y = -1; y <= 1; y++) {
                var ledge = side.above(y);
                if (!SiftLandmarkTerrain.isGround(level.getBlockState(ledge))) continue;
                var above = level.getBlockState(ledge.above());
                if (SiftLandmarkTerrain.isGround(above) || !above.getFluidState().isEmpty()) continue;
                // Each direction counts once, at its first ledge from one below to one above.
                if (++neighbours == 2) return true;
                break;
            }
        }
        return false;
    }

    static boolean surfaceTreeFloor(WorldGenLevel level, BlockPos floor) {
        if (TheSiftDimension.isCaveBiome(biome(level, floor))) return false;
        int[] rock = new int[8];
        int index = 0;
        for (var offset : new int[][] {{-6,0},{6,0},{0,-6},{0,6},{-4,-4},{-4,4},{4,-4},{4,4}}) {
            rock[index++] = rockTop(level, floor.getX() + offset[0], floor.getZ() + offset[1]);
        }
        Arrays.sort(rock);
        // rock[4] is the upper median of the eight sorted samples, so a few pits or spikes nearby
        // do not decide it; the floor may sit up to 12 below it.
        return floor.getY() >= rock[4] - 12;
    }

    /**
     * Counts cells of the radius-2 diamond (13 cells) holding a two-deep ground step within one
     * block of floor height with a dry non-ground block above; ten cells make the floor broad.
     */
    static boolean broadFloor(WorldGenLevel level, BlockPos floor) {
        if (!SiftLandmarkTerrain.isGround(level.getBlockState(floor.below(2)))) return false;
        int ground = 0;
        var cursor = new BlockPos.MutableBlockPos();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            if (Math.abs(x) + Math.abs(z) > 2) continue;
            for (int y = 1; y >= -1; y--) {
                cursor.set(floor.getX() + x, floor.getY() + y, floor.getZ() + z);
                if (!SiftLandmarkTerrain.isGround(level.getBlockState(cursor))
                        || !SiftLandmarkTerrain.isGround(level.getBlockState(cursor.move(0, -1, 0)))) continue;
                // The cursor moves in place: the check above left it one under the step, so moving
                // up two reads the block over the step.
                var above = level.getBlockState(cursor.move(0, 2, 0));
                if (SiftLandmarkTerrain.isGround(above) || !above.getFluidState().isEmpty()) continue;
                if (++ground == 10) return true;
                break;
            }
        }
        return false;
    }
}
