/*
 * Places one plant from the floor block's bone-meal palette into the empty block above it, at a
 * chance of density / 4; the camp and lake-shore helpers only fix the density or loop over floors.
 */
package evvomex.thesift.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Scatters the soil's own plants over floors. */
public final class SiftSurfaceDecorator {
    private SiftSurfaceDecorator() {}

    /** With a chance of a quarter of the density, one plant of the floor's palette in the empty block above. */
    public static boolean decorate(WorldGenLevel level, RandomSource random, BlockPos floor, float density) {
        // A density of 1 gives a 25% chance, and a density of 4 or more always passes because
        // nextFloat stays below 1.
        if (random.nextFloat() >= density / 4.0F) return false;
        Block[] palette = SiftPlantPatches.bonemealPalette(level.getBlockState(floor));
        if (palette == null || palette.length == 0) return false;
        BlockPos pos = floor.above();
        BlockState plant = palette[random.nextInt(palette.length)].defaultBlockState();
        // Each failed check returns false quietly, so the shore loop simply skips floors that are
        // covered, not writable or unfit for the chosen plant.
        if (!level.isEmptyBlock(pos) || !level.ensureCanWrite(pos) || !plant.canSurvive(level, pos)) return false;
        return level.setBlock(pos, plant, Block.UPDATE_CLIENTS);
    }

    public static boolean decorateCampGround(WorldGenLevel level, RandomSource random, BlockPos floor) {
        return decorate(level, random, floor, 1.0F);
    }

    public static boolean decorateLakeShore(WorldGenLevel level, RandomSource random, List<BlockPos> shore, int density) {
        boolean placed = false;
        for (BlockPos floor : shore) placed |= decorate(level, random, floor, density);
        return placed;
    }
}
