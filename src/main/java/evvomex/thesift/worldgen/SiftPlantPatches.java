/*
 * Places plant patches during world generation and spreads plants when bone meal is used on Sift
 * soils. place builds one PlacedFeature for each combination of plant, tries, spread and floors,
 * caches it in a shared concurrent map and runs it at the origin. bonemeal picks a palette from
 * the soil block and makes 64 plantBonemeal attempts. Each attempt picks a random nearby column,
 * looks for the same soil block with empty space above, may swap in a flower from
 * SiftFlowerHabitat, and then places the plant.
 */
package evvomex.thesift.worldgen;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.SimpleBlockFeature;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.placement.BlockPredicateFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.OffsetPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Cached plant patch features and bone meal spreading for Sift soils. */
public final class SiftPlantPatches {
    /**
     * ConcurrentHashMap lets generation threads share the cache, and computeIfAbsent builds each
     * key's feature once. Entries are never removed.
     */
    private static final Map<String, PlacedFeature> PATCHES = new ConcurrentHashMap<>();

    private SiftPlantPatches() { }

    /** Returns whether the patch placed anything. */
    public static boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random,
                                BlockPos origin, Block plant, int tries, int spread, Block... floors) {
        // The floors array is part of the key in its given order, so the same floors listed in
        // another order produce a separate cached feature.
        String key = plant + ":" + tries + ":" + spread + ":" + Arrays.toString(floors);
        // Each of the tries positions is moved by OffsetPlacement.ofTriangle(spread, 2) and kept
        // only if it is air and the block below is one of the floors.
        PlacedFeature patch = PATCHES.computeIfAbsent(key, ignored -> new PlacedFeature(
                Holder.direct(new SimpleBlockFeature(BlockStateProvider.of(plant))),
                List.of(CountPlacement.of(tries),
                        OffsetPlacement.ofTriangle(spread, 2),
                        BlockPredicateFilter.forPredicate(BlockPredicate.allOf(BlockPredicate.ONLY_IN_AIR_PREDICATE,
                                BlockPredicate.matchesBlocks(new BlockPos(0, -1, 0), Arrays.asList(floors)))))));
        return patch.place(level, generator, random, origin);
    }

    /**
     * Soils are checked in this order. Any soil that matches none of them gets the six-plant mix,
     * and each call returns a new array.
     */
    public static Block[] bonemealPalette(BlockState soil) {
        if (soil.is(ModBlocks.SIFTSLATE_GROWTH)) {
            return new Block[] { ModBlocks.OVERGROWN_FRONDS, ModBlocks.OVERGROWN_CHARD, ModBlocks.OVERGROWN_STALKS };
        } else if (soil.is(ModBlocks.CORAL_GROWTH)) {
            return new Block[] { ModBlocks.CORAL_BUSH, ModBlocks.BLUBBY_BERRIES_BUSH };
        } else if (soil.is(ModBlocks.BRIGHT_CORAL_GROWTH)) {
            return new Block[] { ModBlocks.BRIGHT_CORAL_BUSH, ModBlocks.BLUBBY_BERRIES_BUSH };
        } else if (soil.is(ModBlocks.HEALTHY_SCULK_CARTILAGE)) {
            return new Block[] { ModBlocks.HEALTHY_SCULK_CARTILAGE_SPROUT };
        } else if (soil.is(ModBlocks.DRY_HEALTHY_SCULK)) {
            return new Block[] { ModBlocks.DRY_HEALTHY_SCULK_SPROUTS };
        } else if (soil.is(ModBlocks.HEALTHY_SCULK) || soil.is(ModBlocks.HEALTHY_SCULK_PORES)) {
            return new Block[] { ModBlocks.HEALTHY_SCULK_SPROUTS };
        } else if (soil.is(ModBlocks.SOULSHALE_GROWTH)) {
            return new Block[] { ModBlocks.HEALTHY_SCULK_SPROUTS, ModBlocks.GRIM_BUSH };
        }
        return new Block[] { ModBlocks.OVERGROWN_FRONDS, ModBlocks.OVERGROWN_CHARD, ModBlocks.OVERGROWN_STALKS,
                ModBlocks.SIFTSLATE_STALKS, ModBlocks.HEALTHY_SCULK_SPROUTS, ModBlocks.DRY_HEALTHY_SCULK_SPROUTS };
    }

    /**
     * The result of each attempt is ignored, so this method does not report whether anything grew.
     */
    public static void bonemeal(ServerLevel level, RandomSource random, BlockPos soil, BlockState state) {
        Block[] palette = bonemealPalette(state);
        for (int attempt = 0; attempt < 64; attempt++) {
            plantBonemeal(level, random, soil, state, palette);
        }
    }

    private static boolean plantBonemeal(ServerLevel level, RandomSource random, BlockPos soil, BlockState source,
                                         Block[] palette) {
        // The difference of two draws from 0 to 5 gives -5 to 5, peaked at 0; for example, 4 - 1
        // gives 3.
        int dx = random.nextInt(6) - random.nextInt(6);
        int dz = random.nextInt(6) - random.nextInt(6);
        // The same level is tried first, then one up, then one down; the first level that places a
        // plant ends the attempt.
        for (int dy : new int[] { 0, 1, -1 }) {
            BlockPos ground = soil.offset(dx, dy, dz);
            BlockPos pos = ground.above();
            if (!level.hasChunkAt(ground) || !level.getBlockState(ground).is(source.getBlock())
                    || !level.isEmptyBlock(pos)) {
                continue;
            }
            Block plant = palette[random.nextInt(palette.length)];
            // For coral soils, three times in four the first entry is forced, so berries come out
            // only 1 in 8: the 1 in 4 unforced case times the 1 in 2 random pick.
            if ((source.is(ModBlocks.CORAL_GROWTH) || source.is(ModBlocks.BRIGHT_CORAL_GROWTH))
                    && random.nextInt(4) != 0) {
                plant = palette[0];
            }
            // One attempt in eight tries the local flower. On siftslate growth, torchflower and
            // both pitcher blocks are refused, and a null flower keeps the palette pick.
            if (random.nextInt(8) == 0) {
                Block flower = SiftFlowerHabitat.flowerAt(level, ground);
                if (flower != null && (!source.is(ModBlocks.SIFTSLATE_GROWTH)
                        || (flower != Blocks.TORCHFLOWER && flower != Blocks.PITCHER_CROP
                                && flower != Blocks.PITCHER_PLANT))) {
                    plant = flower;
                }
            }
            BlockState placed = plant == Blocks.WILDFLOWERS
                    ? SiftFlowerPatchFeature.wildflowersState(random) : plant.defaultBlockState();
            // Pitcher crops are set to age 4 before placing.
            if (plant == Blocks.PITCHER_CROP) {
                placed = placed.setValue(PitcherCropBlock.AGE, 4);
            }
            // A plant that cannot survive at this spot moves the attempt on to the next level.
            if (!placed.canSurvive(level, pos)) {
                continue;
            }
            // Double plants also need the block above free. UPDATE_CLIENTS writes both halves without
            // neighbour updates; UPDATE_ALL below adds them.
            if (plant instanceof DoublePlantBlock) {
                if (!level.isEmptyBlock(pos.above())) {
                    continue;
                }
                DoublePlantBlock.placeAt(level, placed, pos, Block.UPDATE_CLIENTS);
            } else {
                level.setBlock(pos, placed, Block.UPDATE_ALL);
            }
            // Stops after the first successful placement; false is returned only after all three
            // levels fail.
            return true;
        }
        return false;
    }
}
