/*
 * Rewrites the 16x16 column area of one chunk into coral terrain. Each column is scanned top-down
 * between clamped heights. In coral biomes, siftslate-family rock and ores become their soulshale
 * counterparts, exposed tops become plain or bright coral growth over a thin coral-soil skin, and
 * growth buried under ground reverts to soulshale. The vegetation variant also places Blubby
 * Berries or coral bushes above exposed growth. Bright patches, soil depth and bush density come
 * only from the world seed and coordinates; the random source is passed only to
 * BlubbyBerriesPatches. The return value reports whether any block was written.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class CoralSurfaceFeature implements Feature {
    public static final MapCodec<CoralSurfaceFeature> SURFACE_CODEC =
            MapCodec.unit(() -> new CoralSurfaceFeature(false));
    public static final MapCodec<CoralSurfaceFeature> VEGETATION_CODEC =
            MapCodec.unit(() -> new CoralSurfaceFeature(true));

    /**
     * When false, the bush and berry step is skipped and the rest of the rewrite is identical;
     * each codec rebuilds the matching variant.
     */
    private final boolean vegetation;

    public CoralSurfaceFeature(boolean vegetation) {
        this.vegetation = vegetation;
    }

    @Override
    public MapCodec<CoralSurfaceFeature> codec() {
        return vegetation ? VEGETATION_CODEC : SURFACE_CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // Masking with ~15 rounds down to a multiple of 16, also for negatives: -5 becomes -16.
        int cornerX = origin.getX() & ~15;
        int cornerZ = origin.getZ() & ~15;
        // The scan height is clamped to at least 5 and at most 240, and also kept inside the
        // level's height bounds.
        int minimumY = Math.max(5, level.getMinY());
        int maximumY = Math.min(240, level.getMaxY() - 1);
        // Sift-camp areas are left untouched by this feature.
        SiftCampProtection camp = SiftCampProtection.around(
                level, cornerX, cornerZ, cornerX + 15, cornerZ + 15);
        boolean modified = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = cornerX; x < cornerX + 16; x++) {
            for (int z = cornerZ; z < cornerZ + 16; z++) {
                Holder<Biome> surface = SiftCaveHabitat.surfaceBiome(level, x, z);
                // A coral surface biome also claims the column down to the surface rock bottom.
                boolean coralSurface = TheSiftDimension.isCoralBiome(surface);
                int surfaceRockBottom = SiftCaveHabitat.surfaceRockBottom(level, x, z);
                // Soil and soulshale written below the cursor are reached again later in the same
                // column. They have a non-air block above and are not coral growth, so they fall
                // through unchanged.
                for (int y = maximumY; y >= minimumY; y--) {
                    cursor.set(x, y, z);
                    if (camp.contains(cursor)) continue;
                    BlockState state = level.getBlockState(cursor);
                    if (!isCoralRock(state)) continue;

                    // A block qualifies if its own biome is coral, or if the column's surface is
                    // coral and the block is at or above the surface rock bottom.
                    if (!TheSiftDimension.isCoralBiome(level.getBiome(cursor))
                            && !(coralSurface && y >= surfaceRockBottom)) continue;
                    if (SiftTerrainFeatureMemory.isCanyonWall(x, y, z)) continue;
                    if (!level.ensureCanWrite(cursor)) continue;
                    if (SiftFeaturePlacementGuard.protectsPortalTerrain(cursor)) continue;
                    if (SiftTerrainFeatureMemory.isProtectedTerrain(x, y, z)) continue;

                    // Host rock and ores become their soulshale counterparts.
                    Block hostRock = hostRock(state);
                    if (hostRock != null && !state.is(hostRock)) {
                        level.setBlock(cursor, hostRock.defaultBlockState(), Block.UPDATE_CLIENTS);
                        // The local state is updated so the ore and growth checks that follow see
                        // the converted block.
                        state = hostRock.defaultBlockState();
                        modified = true;
                    }
                    // Ores are converted but never become growth or carry vegetation.
                    if (isOre(state)) continue;
                    BlockPos vegetationPosition = cursor.above();
                    BlockState vegetationState = level.getBlockState(vegetationPosition);
                    // A top counts as exposed when the block above is air or an existing coral
                    // bush.
                    if (vegetationState.isAir() || vegetationState.is(ModBlocks.CORAL_BUSH)
                            || vegetationState.is(ModBlocks.BRIGHT_CORAL_BUSH)) {
                        if (SiftFeaturePlacementGuard.protectsPortalTerrain(cursor)) continue;
                        // Existing bright growth stays bright even outside a bright patch.
                        boolean bright = state.is(ModBlocks.BRIGHT_CORAL_GROWTH)
                                || brightPatch(level.getSeed(), x, z);
                        BlockState growth = (bright ? ModBlocks.BRIGHT_CORAL_GROWTH : ModBlocks.CORAL_GROWTH)
                                .defaultBlockState();
                        // The equality check avoids rewriting growth that is already correct and
                        // keeps the modified flag accurate.
                        if (!state.equals(growth)) { level.setBlock(cursor, growth, Block.UPDATE_CLIENTS); modified = true; }

                        // Lay a thin skin of coral soil under the growth; a coherent noise
                        // field picks a depth of three or four blocks.
                        int depth = SiftTerrainShapeNoise.noise(
                                level.getSeed() ^ 0x329f571L, x * 0.8D + z * 0.6D, 24.0D) > 0.0D ? 4 : 3;
                        for (int offset = 1; offset <= depth; offset++) {
                            BlockPos soilPosition = cursor.below(offset);
                            // Stop at anything protected, non-ground or not writable.
                            if (camp.contains(soilPosition)
                                    || !SiftLandmarkTerrain.isGround(level.getBlockState(soilPosition))
                                    || !level.ensureCanWrite(soilPosition)
                                    || SiftTerrainFeatureMemory.isCanyonWall(x, soilPosition.getY(), z)) break;
                            // Ore stays in place inside the soil layer.
                            if (!isOre(level.getBlockState(soilPosition))) {
                                level.setBlock(soilPosition, ModBlocks.CORAL_SOIL.defaultBlockState(), Block.UPDATE_CLIENTS);
                            }
                        }
                        // Coral soil directly below the new skin turns back into soulshale.
                        for (int offset = depth + 1; offset <= depth + 4; offset++) {
                            BlockPos sealPosition = cursor.below(offset);
                            if (camp.contains(sealPosition)
                                    || !level.getBlockState(sealPosition).is(ModBlocks.CORAL_SOIL)
                                    || !level.ensureCanWrite(sealPosition)) break;
                            level.setBlock(sealPosition, ModBlocks.SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }

                        // Besides the vegetation flag and the exposure test, this requires write
                        // access to the cell above the growth.
                        if (vegetation && (vegetationState.isAir() || vegetationState.is(ModBlocks.CORAL_BUSH)
                                || vegetationState.is(ModBlocks.BRIGHT_CORAL_BUSH))
                                && level.ensureCanWrite(vegetationPosition)) {
                            // Blubby Berries patches take precedence over coral bushes.
                            if (BlubbyBerriesPatches.tryPlace(level, random, cursor, camp)) {
                                modified = true;
                                // After a berry bush is placed, the coral-bush step is skipped for
                                // this block and the scan continues downward.
                                continue;
                            }
                            // Density is 0.66 plus 0.08 times a per-column sample; a sample of 0.5
                            // gives 0.70.
                            float density = 0.66F + 0.08F * (float)
                                    SiftTerrainShapeNoise.unit(level.getSeed() + x * 131L + z * 173L);
                            BlockState bush = (bright ? ModBlocks.BRIGHT_CORAL_BUSH : ModBlocks.CORAL_BUSH)
                                    .defaultBlockState();
                            // The keep-or-clear decision uses a per-block seed, so it repeats for
                            // the same world seed and position.
                            long cellSeed = level.getSeed()
                                    ^ x * -7046029254386353131L
                                    ^ z * 7146057691288625177L
                                    ^ y * -7723592293110705685L;
                            if (SiftTerrainShapeNoise.unit(cellSeed) < density
                                    && bush.canSurvive(level, vegetationPosition)) {
                                level.setBlock(vegetationPosition, bush, Block.UPDATE_CLIENTS);
                                modified = true;
                            } else if (!vegetationState.isAir()) {
                                // An existing bush that was not kept is cleared.
                                level.setBlock(vegetationPosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                                modified = true;
                            }
                        }
                    } else if (SiftLandmarkTerrain.isGround(vegetationState)
                            && (state.is(ModBlocks.CORAL_GROWTH)
                            || state.is(ModBlocks.BRIGHT_CORAL_GROWTH))) {
                        // Coral growth covered by ground reverts to soulshale.
                        level.setBlock(cursor, ModBlocks.SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Only soulshale ores are matched here, because siftslate ores have already been converted by
     * hostRock.
     */
    private static boolean isOre(BlockState state) {
        return state.is(ModBlocks.SOULSHALE_COAL_ORE) || state.is(ModBlocks.SOULSHALE_DIAMOND_ORE)
                || state.is(ModBlocks.SOULSHALE_EMERALD_ORE)
                || state.is(ModBlocks.SOULSHALE_CHAROITE_ORE)
                || state.is(ModBlocks.SOULSHALE_SIFTITE_ORE);
    }

    private static boolean isCoralRock(BlockState state) {
        // Coral rock is anything hostRock can convert, plus soulshale, coral growth, coral soil
        // and the soulshale ores.
        return hostRock(state) != null
                || state.is(ModBlocks.SOULSHALE)
                || state.is(ModBlocks.CORAL_GROWTH) || state.is(ModBlocks.BRIGHT_CORAL_GROWTH)
                || state.is(ModBlocks.CORAL_SOIL)
                || state.is(ModBlocks.SOULSHALE_COAL_ORE)
                || state.is(ModBlocks.SOULSHALE_DIAMOND_ORE)
                || state.is(ModBlocks.SOULSHALE_EMERALD_ORE)
                || state.is(ModBlocks.SOULSHALE_CHAROITE_ORE)
                || state.is(ModBlocks.SOULSHALE_SIFTITE_ORE);
    }

    /**
     * Siftslate ores map to their matching soulshale ore and the listed rock and sculk blocks map
     * to soulshale. Any other block yields null, meaning it is not converted.
     */
    static Block hostRock(BlockState state) {
        if (state.is(ModBlocks.SIFTSLATE_COAL_ORE)) return ModBlocks.SOULSHALE_COAL_ORE;
        if (state.is(ModBlocks.SIFTSLATE_DIAMOND_ORE)) return ModBlocks.SOULSHALE_DIAMOND_ORE;
        if (state.is(ModBlocks.SIFTSLATE_EMERALD_ORE)) return ModBlocks.SOULSHALE_EMERALD_ORE;
        if (state.is(ModBlocks.SIFTSLATE_CHAROITE_ORE)) return ModBlocks.SOULSHALE_CHAROITE_ORE;
        if (state.is(ModBlocks.SIFTSLATE_SIFTITE_ORE)) return ModBlocks.SOULSHALE_SIFTITE_ORE;
        if (state.is(ModBlocks.SOULSHALE_GROWTH)
                || state.is(ModBlocks.SIFTSLATE) || state.is(ModBlocks.COBBLED_SIFTSLATE)
                || state.is(ModBlocks.SIFT_RUBBLE)
                || state.is(ModBlocks.HEALTHY_SCULK) || state.is(ModBlocks.DRY_HEALTHY_SCULK)
                || state.is(ModBlocks.SIFTSLATE_GROWTH)
                || state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)) return ModBlocks.SOULSHALE;
        return null;
    }

    /**
     * Checks the 32-block cell holding the column and its eight neighbours. A cell hosts an
     * elliptical patch when its sample is below 0.35. For example, with a centre at (40,50), radii
     * 6 and 5 and no warp, column (43,52) gives 0.25 + 0.16 = 0.41, which is below 1, so it is
     * bright.
     */
    public static boolean brightPatch(long seed, int x, int z) {
        int cellX = Math.floorDiv(x, 32);
        int cellZ = Math.floorDiv(z, 32);
        // Irregular but deterministic perimeter, derived from the same stable world seed.
        double warpX = 1.5D * SiftTerrainShapeNoise.noise(seed + 0x13L, z + x * 0.2D, 9.0D);
        double warpZ = 1.5D * SiftTerrainShapeNoise.noise(seed + 0x25L, x - z * 0.2D, 9.0D);
        for (int offsetX = -1; offsetX <= 1; offsetX++) for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
            long cellSeed = seed ^ (cellX + offsetX) * -7046029254386353131L
                    ^ (cellZ + offsetZ) * 7146057691288625177L;
            if (SiftTerrainShapeNoise.unit(cellSeed + 0x33L) >= 0.35D) continue;
            // The centre is placed 5 blocks in from the cell's low corner, plus up to 22 more, so
            // it stays clear of that corner.
            double centerX = (cellX + offsetX) * 32 + 5 + 22 * SiftTerrainShapeNoise.unit(cellSeed + 0x47);
            double centerZ = (cellZ + offsetZ) * 32 + 5 + 22 * SiftTerrainShapeNoise.unit(cellSeed + 0x5b);
            double radiusX = 4.5D + 3.0D * SiftTerrainShapeNoise.unit(cellSeed + 0x6f);
            double radiusZ = 4.5D + 3.0D * SiftTerrainShapeNoise.unit(cellSeed + 0x83);
            double distance = Math.pow((x + warpX - centerX) / radiusX, 2)
                    + Math.pow((z + warpZ - centerZ) / radiusZ, 2);
            if (distance < 1.0D) return true;
        }
        return false;
    }
}
