/*
 * Generates small ichor ponds on soulshale-cave floors. place makes a one-in-five roll, then tries
 * up to sixteen random columns inside the origin's chunk, scanning each down for a soulshale-type
 * floor with air two blocks up. placePond checks every column of the planned ellipse and reserves
 * the carver area before writing anything, so a rejected pond leaves the level as it was. Only
 * then does it mark terrain memory and write soulshale, ichor, air and rim blocks, using the
 * Column records gathered during the checks.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class SiftCaveIchorLakeFeature implements Feature {
    public static final MapCodec<SiftCaveIchorLakeFeature> CODEC = MapCodec.unit(SiftCaveIchorLakeFeature::new);

    @Override public MapCodec<SiftCaveIchorLakeFeature> codec() { return CODEC; }

    @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (random.nextInt(5) != 0) return false;
        // Masking the low four bits gives the chunk's minimum corner; x and z then land 3 to 12
        // blocks into it.
        int firstX = origin.getX() & ~15;
        int firstZ = origin.getZ() & ~15;
        for (int attempt = 0; attempt < 16; attempt++) {
            int x = firstX + 3 + random.nextInt(10);
            int z = firstZ + 3 + random.nextInt(10);
            // Start seven below the local rock top, never above 210, and scan down to y 16; a
            // rejected pond lets the scan continue lower in the same column.
            int startY = Math.min(210, SiftCaveHabitat.rockTop(level, x, z) - 7);
            for (int y = startY; y >= 16; y--) {
                var floor = new BlockPos(x, y, z);
                if (!level.getBiome(floor).is(TheSiftDimension.SOULSHALE_CAVES)
                        || !(level.getBlockState(floor).is(ModBlocks.SOULSHALE)
                        || level.getBlockState(floor).is(ModBlocks.SOULSHALE_GROWTH)
                        || level.getBlockState(floor).is(ModBlocks.DRY_HEALTHY_SCULK))
                        || !level.isEmptyBlock(floor.above(2))) continue;
                if (placePond(level, random, floor, SiftWorldgenBounds.aroundWithNeighbourMargin(origin))) return true;
            }
        }
        return false;
    }

    private static boolean placePond(WorldGenLevel level, RandomSource random, BlockPos center, SiftWorldgenBounds bounds) {
        // Radii 4 to 6.5 along x and 3.5 to 6 along z; the random phase turns the three-lobed
        // shoreline wobble of plus or minus 8 percent.
        double radiusX = 4.0D + random.nextDouble() * 2.5D;
        double radiusZ = 3.5D + random.nextDouble() * 2.5D;
        double phase = random.nextDouble() * Math.PI * 2.0D;
        List<Column> columns = new ArrayList<>();
        int reach = 8;
        int water = center.getY() - 1;
        for (int ox = -reach; ox <= reach; ox++) for (int oz = -reach; oz <= reach; oz++) {
            double distance = Math.sqrt(ox * ox / (radiusX * radiusX) + oz * oz / (radiusZ * radiusZ));
            double shoreline = 1.0D + 0.08D * Math.sin(Math.atan2(oz, ox) * 3.0D + phase);
            // Columns up to 0.32 beyond the shoreline form a dry rim; those inside it become wet.
            if (distance > shoreline + 0.32D) continue;
            int x = center.getX() + ox;
            int z = center.getZ() + oz;
            // Any single column that is out of bounds, on a reserved landmark, lacks an open floor
            // nearby or has unsuitable terrain rejects the whole pond.
            if (!bounds.contains(x, z) || SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(x, water, z), 1)) return false;
            int top = floorNear(level, x, z, center.getY());
            // The floor must lie from the water level, one below the centre floor, up to three
            // above it.
            if (top == Integer.MIN_VALUE || top < water || top > water + 3) return false;
            boolean polluted = distance < shoreline;
            // Depth grows toward the centre: at distance 0 it is 1 + (int) 2.2 = 3, at
            // distance/shoreline 0.6 it is 1 + (int) 0.88 = 1; rim columns keep bed = water.
            int bed = water - (polluted ? 1 + (int) ((1.0D - distance / shoreline) * 2.2D) : 0);
            // From two below the bed up to the floor every block must be writable ground in
            // soulshale caves, underground and not yet protected.
            for (int y = bed - 2; y <= top; y++) {
                var pos = new BlockPos(x, y, z);
                if (!level.ensureCanWrite(pos) || !SiftLandmarkTerrain.isGround(level.getBlockState(pos))
                        || !level.getBiome(pos).is(TheSiftDimension.SOULSHALE_CAVES)
                        || !SiftCaveHabitat.underground(level, pos)
                        || SiftTerrainFeatureMemory.isProtectedTerrain(x, y, z)) return false;
            }
            columns.add(new Column(x, z, top, bed, polluted));
        }
        // The square over the full reach is reserved only after all checks pass; if another carver
        // holds it, nothing is written.
        if (!SiftFeaturePlacementGuard.tryReserveCarver(center.getX() - reach, center.getZ() - reach, center.getX() + reach, center.getZ() + reach)) return false;
        // Rim tops: 0 keeps plain soulshale, 1 uses growth, 2 dry sculk, and 3 splits the rim into
        // two halves by angle.
        int shore = random.nextInt(4);
        for (var column : columns) {
            SiftTerrainFeatureMemory.excludeRibs(column.x(), column.z(), column.bed() - 2, column.top() + 3);
            SiftTerrainFeatureMemory.protectTerrain(column.x(), column.z(), column.bed() - 2, column.top() + 3);
            for (int y = column.bed() - 1; y <= column.top(); y++) {
                var pos = new BlockPos(column.x(), y, column.z());
                BlockState state = ModBlocks.SOULSHALE.defaultBlockState();
                // Wet columns keep soulshale at bed - 1 and bed, hold ichor from there up to the
                // water level and air above it up to the old floor.
                if (column.wet() && y > column.bed()) state = y <= water ? ModFluids.ICHOR_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
                else if (!column.wet() && y == column.top() && shore != 0) {
                    boolean inner = shore == 2 || shore == 3 && Math.sin(Math.atan2(column.z() - center.getZ(), column.x() - center.getX()) + phase) > 0.0D;
                    state = inner ? ModBlocks.DRY_HEALTHY_SCULK.defaultBlockState() : ModBlocks.SOULSHALE_GROWTH.defaultBlockState();
                }
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }
        }
        return true;
    }

    private static int floorNear(WorldGenLevel level, int x, int z, int nearY) {
        // Checks the five heights within two of nearY, top down, for ground with five empty blocks
        // above; Integer.MIN_VALUE means none and makes the caller reject the pond.
        for (int y = nearY + 2; y >= nearY - 2; y--) {
            var pos = new BlockPos(x, y, z);
            if (!SiftLandmarkTerrain.isGround(level.getBlockState(pos))) continue;
            boolean open = true;
            for (int up = 1; up <= 5; up++) {
                if (!level.isEmptyBlock(pos.above(up))) { open = false; break; }
            }
            if (open) return y;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * top is the open floor height, bed the pond bottom, and wet marks columns inside the
     * shoreline.
     */
    private record Column(int x, int z, int top, int bed, boolean wet) {}
}
