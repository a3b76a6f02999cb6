/*
 * A bush block whose box shape is thirteen sixteenths of a block tall. It may stand on the sift's
 * coral, siftslate, soulshale, rubble and healthy sculk ground, and otherwise on whatever the
 * inherited bush rule accepts.
 */
package evvomex.thesift.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CoralBushBlock extends BushBlock
{
    public CoralBushBlock(BlockBehaviour.Properties props) { super(props); }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        // Block.box takes sixteenths of a block, so this spans the full footprint and 13/16 of the
        // height, and every state and position gets the same box.
        return Block.box(0.0, 0.0, 0.0, 16.0, 13.0, 16.0);
    }

    @Override
    public boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos)
    {
        // The state tested is the support block below the bush; any listed block short-circuits to
        // true before the BushBlock default is consulted.
        return state.is(ModBlocks.CORAL_SOIL)
            || state.is(ModBlocks.CORAL_GROWTH)
            || state.is(ModBlocks.BRIGHT_CORAL_GROWTH)
            || state.is(ModBlocks.SIFTSLATE)
            || state.is(ModBlocks.SIFTSLATE_GROWTH)
            || state.is(ModBlocks.SOULSHALE)
            || state.is(ModBlocks.SOULSHALE_GROWTH)
            || state.is(ModBlocks.COBBLED_SIFTSLATE)
            || state.is(ModBlocks.SIFT_RUBBLE)
            || state.is(ModBlocks.HEALTHY_SCULK)
            || state.is(ModBlocks.HEALTHY_SCULK_CARTILAGE)
            || state.is(ModBlocks.HEALTHY_SCULK_PORES)
            || state.is(ModBlocks.DRY_HEALTHY_SCULK)
            || state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)
            || super.mayPlaceOn(state, level, pos);
    }
}
