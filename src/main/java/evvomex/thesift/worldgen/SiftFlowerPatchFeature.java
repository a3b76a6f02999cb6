package evvomex.thesift.worldgen;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Flower patches of the Sift. */
public final class SiftFlowerPatchFeature {
    private SiftFlowerPatchFeature() {}

    /** A blue or a green saucer bloom, evenly. */
    public static Block saucerBloom(RandomSource random) {
        return random.nextBoolean() ? ModBlocks.BLUE_SAUCER_BLOOM : ModBlocks.GREEN_SAUCER_BLOOM;
    }

    /**
     * Twenty-four tries around the anchor floor, each onto ground whose block above is empty, writable,
     * outside a shelter and able to hold the plant; with wildflowers, every other try places those.
     * Returns how many were placed, each recorded for the flower survey.
     */
    public static int placeCavePatch(WorldGenLevel level, RandomSource random, BlockPos anchorFloor, Block plant, boolean wildflowers) {
        int placed = 0;
        for (int attempt = 0; attempt < 24; attempt++) {
            BlockPos pos = anchorFloor.offset(random.nextInt(5) - random.nextInt(5), random.nextInt(2) - random.nextInt(2) + 1,
                    random.nextInt(5) - random.nextInt(5));
            BlockState state = wildflowers && attempt % 2 == 1 ? wildflowersState(random) : plant.defaultBlockState();
            if (level.getBlockState(pos.below()).isAir() || !level.isEmptyBlock(pos) || !level.ensureCanWrite(pos)
                    || SiftTerrainFeatureMemory.isShelter(pos) || !state.canSurvive(level, pos)) continue;
            if (!level.setBlock(pos, state, Block.UPDATE_CLIENTS)) continue;
            SiftFlowerHabitat.record(level, pos, state);
            placed++;
        }
        return placed;
    }

    /** Wildflowers facing a random way, with one to four flowers. */
    public static BlockState wildflowersState(RandomSource random) {
        return Blocks.WILDFLOWERS.defaultBlockState()
                .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random))
                .setValue(FlowerBedBlock.AMOUNT, 1 + random.nextInt(4));
    }
}
