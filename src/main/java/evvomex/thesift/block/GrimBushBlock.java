/*
 * A plant with the dead bush's shape that inherits SiftPlantBlock's refusal of bonemeal and its
 * ground list, adding soulshale, cobbled siftslate and sift rubble as further supports.
 */
package evvomex.thesift.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class GrimBushBlock extends SiftPlantBlock
{
    public GrimBushBlock(BlockBehaviour.Properties props) { super(props); }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        // Reuse the vanilla dead bush shape.
        return Blocks.DEAD_BUSH.defaultBlockState().getShape(level, pos, context);
    }

    @Override
    public boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos)
    {
        // These blocks are tried first; anything else falls back to the parent's list of coral,
        // sculk, foliage and vegetation-tag supports.
        return state.is(ModBlocks.SOULSHALE)
            || state.is(ModBlocks.SOULSHALE_GROWTH)
            || state.is(ModBlocks.COBBLED_SIFTSLATE)
            || state.is(ModBlocks.SIFT_RUBBLE)
            || super.mayPlaceOn(state, level, pos);
    }
}
