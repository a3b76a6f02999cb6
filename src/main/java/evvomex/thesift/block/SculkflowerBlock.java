package evvomex.thesift.block;

import evvomex.thesift.entity.MonarchRitual;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sift plant that may also stand on royal sculk. Placed on a full pedestal it summons the Monarch one
 * tick later.
 */
public final class SculkflowerBlock extends SiftPlantBlock
{
    public SculkflowerBlock(BlockBehaviour.Properties props)
    { super(props); }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos)
    { return state.is(ModBlocks.ROYAL_SCULK) || super.mayPlaceOn(state, level, pos); }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved)
    {
        super.onPlace(state, level, pos, old, moved);
        // Deferred one tick, as royal sculk defers its own check.
        if (level instanceof ServerLevel server && !old.is(this))
        { server.scheduleTick(pos, this, 1); }
    }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    { MonarchRitual.trySummon(level, pos); }
}
