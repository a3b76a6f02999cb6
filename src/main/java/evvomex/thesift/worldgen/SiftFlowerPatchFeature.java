package evvomex.thesift.worldgen;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Flower patches of the Sift. */
public final class SiftFlowerPatchFeature {
    private SiftFlowerPatchFeature() {}

    /** Wildflowers facing a random way, with one to four flowers. */
    public static BlockState wildflowersState(RandomSource random) {
        return Blocks.WILDFLOWERS.defaultBlockState()
                .setValue(FlowerBedBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random))
                .setValue(FlowerBedBlock.AMOUNT, 1 + random.nextInt(4));
    }
}
