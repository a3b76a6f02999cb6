// Stand-in for Minecraft's SculkBlock: what grows on it is a plain sculk vein here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SculkBlock extends Block {
    public SculkBlock(BlockBehaviour.Properties properties) { super(properties); }

    public BlockState getRandomGrowthState(LevelAccessor level, BlockPos pos, RandomSource random, boolean charging) {
        return Blocks.SCULK_VEIN.defaultBlockState();
    }
}
