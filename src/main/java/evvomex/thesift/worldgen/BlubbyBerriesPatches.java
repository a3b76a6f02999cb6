/*
 * Decides whether a coral-growth floor block gets a two-block Blubby Berries bush above it, and
 * places that bush. tryPlace filters the floor block and its surface biome, then asks inPatch
 * whether the column falls on a scattered point of a seed-derived patch; coastal patches also need
 * nearIchor to find ichor close by. It then checks the camp rectangle, portal terrain, write
 * access and survival before writing the lower and upper halves. inPatch and scatterOffset depend
 * only on the world seed and coordinates, so the patch map does not change with generation order;
 * the passed random only sets the grown flags.
 */
package evvomex.thesift.worldgen;

import evvomex.thesift.block.BlubbyBerriesBushBlock;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class BlubbyBerriesPatches {
    private BlubbyBerriesPatches() {}

    /**
     * Places a two-block Blubby Berries bush on coral growth when the column lies inside a
     * seed-derived patch. Coral forests test three patch layers instead of one and grow
     * mature bushes more often.
     */
    static boolean tryPlace(WorldGenLevel level, RandomSource random, BlockPos floor,
            SiftCampProtection camp) {
        BlockState floorState = level.getBlockState(floor);
        // Only plain or bright coral growth can carry a bush; every other floor returns false
        // before any biome lookup.
        if (!floorState.is(ModBlocks.CORAL_GROWTH) && !floorState.is(ModBlocks.BRIGHT_CORAL_GROWTH)) {
            return false;
        }
        Holder<Biome> biome = SiftCaveHabitat.surfaceBiome(level, floor.getX(), floor.getZ());
        // The biome is sampled for the surface column, and floors below the surface rock bottom
        // are rejected so caves under a coral surface stay bare.
        if (!TheSiftDimension.isCoralBiome(biome)
                || floor.getY() < SiftCaveHabitat.surfaceRockBottom(level, floor.getX(), floor.getZ())) {
            return false;
        }
        // Mixing a fixed constant into the world seed keeps this patch field separate from other
        // seed-derived noise.
        long seed = level.getSeed() ^ 0x426c756262794cL;
        boolean rich = biome.is(TheSiftDimension.CORAL_FOREST);
        boolean patch = false;
        // Coral forests try up to three independent layers and stop at the first hit; elsewhere
        // only layer 0 is tried. Layer seeds step by a large constant, wrapping in long
        // arithmetic.
        for (int layer = 0; layer < (rich ? 3 : 1) && !patch; layer++) {
            long layerSeed = seed + layer * 7146057691288625177L;
            // Ordinary patches use 32-block cells with a 0.55 threshold, while shore patches use
            // 24-block cells with a 0.65 threshold.
            boolean ordinary = inPatch(layerSeed, floor.getX(), floor.getZ(), 32, 0.55D);
            // Shore patches only count next to ichor.
            boolean coastal = inPatch(layerSeed + 0x89L, floor.getX(), floor.getZ(), 24, 0.65D);
            // Because && binds tighter than ||, the costly nearIchor scan runs only when the
            // ordinary test fails and the coastal test passes.
            patch = ordinary || coastal && nearIchor(level, floor);
        }
        if (!patch) return false;

        BlockPos lower = floor.above();
        BlockPos upper = lower.above();
        // The two-block footprint must not straddle the reserved camp rectangle.
        if (camp.contains(lower) || camp.contains(upper)) return false;
        if (SiftFeaturePlacementGuard.protectsPortalTerrain(lower)
                || SiftFeaturePlacementGuard.protectsPortalTerrain(upper)) return false;
        // Write access is checked before reading. The lower cell may be air or a coral bush, which
        // is then replaced, but the upper cell must be empty.
        if (!level.ensureCanWrite(lower) || !level.ensureCanWrite(upper)
                || !canReplace(level.getBlockState(lower)) || !level.isEmptyBlock(upper)) return false;

        BlockState bush = ModBlocks.BLUBBY_BERRIES_BUSH.defaultBlockState();
        // Survival is tested only for the lower half, against the block below it.
        if (!bush.canSurvive(level, lower)) return false;
        // In coral forests the lower half is grown three times in four (nextInt(4) != 0);
        // elsewhere the odds are one in two.
        boolean matureLower = rich ? random.nextInt(4) != 0 : random.nextBoolean();
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        level.setBlock(lower, bush.setValue(BlubbyBerriesBushBlock.GROWN, matureLower), Block.UPDATE_CLIENTS);
        // In coral forests the upper half copies the lower half's grown flag; elsewhere it gets
        // its own coin flip, so the two halves can differ.
        level.setBlock(upper, bush.setValue(BlubbyBerriesBushBlock.HALF, DoubleBlockHalf.UPPER)
                .setValue(BlubbyBerriesBushBlock.GROWN, rich ? matureLower : random.nextBoolean()), Block.UPDATE_CLIENTS);
        return true;
    }

    private static boolean canReplace(BlockState state) {
        return state.isAir() || state.is(ModBlocks.CORAL_BUSH) || state.is(ModBlocks.BRIGHT_CORAL_BUSH);
    }

    /**
     * Returns whether a position is one of the scattered points of a patch centred in its own
     * or a neighbouring spacing cell. Everything derives from the seed, so the result does not
     * depend on generation order.
     */
    private static boolean inPatch(long seed, int x, int z, int spacing, double chanceThreshold) {
        // floorDiv rounds toward negative infinity, so x = -1 with spacing 32 falls in cell -1,
        // not cell 0.
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Each cell of the 3x3 neighbourhood gets its own salt, made by mixing the seed
                // with the cell coordinates times large odd constants.
                long salt = seed ^ (long) (cellX + dx) * -7046029254386353131L
                        ^ (long) (cellZ + dz) * 7146057691288625177L;
                if (SiftTerrainShapeNoise.unit(salt) > chanceThreshold) continue;
                // The patch centre lies at the cell origin plus up to one spacing, so a patch can
                // sit near any edge of its cell and reach into neighbouring cells.
                int centerX = (cellX + dx) * spacing
                        + (int) (spacing * SiftTerrainShapeNoise.unit(salt + 0x11L));
                int centerZ = (cellZ + dz) * spacing
                        + (int) (spacing * SiftTerrainShapeNoise.unit(salt + 0x25L));
                // Columns more than 6 blocks from this centre on either axis are skipped before
                // the per-point scan.
                if (Math.abs(x - centerX) > 6 || Math.abs(z - centerZ) > 6) continue;

                // A patch has 6 plus a seed-derived share of 5 scattered points.
                int points = 6 + (int) (5 * SiftTerrainShapeNoise.unit(salt + 0x39L));
                for (int point = 0; point < points; point++) {
                    int blobX = centerX + scatterOffset(salt, point, 0x47);
                    int blobZ = centerZ + scatterOffset(salt, point, 0x83);
                    if (x != blobX || z != blobZ) continue;
                    boolean separated = true;
                    // A matching point counts only if no earlier point lies within squared
                    // distance 2, meaning the same cell or one of its eight neighbours. For
                    // example, an earlier point at (3,4) suppresses a later one at (4,5), since 1
                    // + 1 = 2.
                    for (int earlier = 0; earlier < point; earlier++) {
                        int earlierX = centerX + scatterOffset(salt, earlier, 0x47);
                        int earlierZ = centerZ + scatterOffset(salt, earlier, 0x83);
                        if ((earlierX - blobX) * (earlierX - blobX)
                                + (earlierZ - blobZ) * (earlierZ - blobZ) <= 2) {
                            separated = false;
                            break;
                        }
                    }
                    if (separated) return true;
                }
            }
        }
        return false;
    }

    private static int scatterOffset(long seed, int point, int salt) {
        // The difference of two truncated samples scaled by 7 gives an offset centred on zero. The
        // salts 0x47 and 0x83 make the X and Z offsets independent.
        long localSeed = seed + point * -7723592293110705685L + salt;
        return (int) (7.0D * SiftTerrainShapeNoise.unit(localSeed))
                - (int) (7.0D * SiftTerrainShapeNoise.unit(localSeed + 0x13L));
    }

    private static boolean nearIchor(WorldGenLevel level, BlockPos floor) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                // The probe area is a disc with dx² + dz² ≤ 20, so (4,2) is inside (16 + 4 = 20)
                // and (4,3) is outside (25), checked over three layers from dy -1 to 1.
                if (dx * dx + dz * dz > 20) continue;
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos probe = floor.offset(dx, dy, dz);
                    // Only positions inside the writable generation region are inspected.
                    if (!level.ensureCanWrite(probe)) continue;
                    if (level.getBlockState(probe).is(ModFluids.ICHOR_BLOCK)) return true;
                }
            }
        }
        return false;
    }
}
