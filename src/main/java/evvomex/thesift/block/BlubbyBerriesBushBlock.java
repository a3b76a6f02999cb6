/*
 * A two-block bush that may stand only where the coral bush may. Each half starts unripe, ripens
 * on its own random tick, and then stops ticking.
 */
package evvomex.thesift.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A two-block berry bush on coral soils; each half ripens on its own. */
public final class BlubbyBerriesBushBlock extends DoublePlantBlock {
    /**
     * Each half keeps its own GROWN value; nothing here copies a change from one half to the
     * other.
     */
    public static final BooleanProperty GROWN = BooleanProperty.create("grown");

    public BlubbyBerriesBushBlock(BlockBehaviour.Properties props) {
        super(props);
        // Both halves are placed unripe by default.
        registerDefaultState(defaultBlockState().setValue(GROWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(GROWN);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        // Delegates to CORAL_BUSH so that the two plants share one soil rule; a change to the
        // coral bush's soils also moves this bush.
        return ModBlocks.CORAL_BUSH.mayPlaceOn(state, level, pos);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // A grown half drops out of random ticking, so ripening happens only in one direction here
        // and costs nothing afterwards.
        return !state.getValue(GROWN);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only the ticked half changes, so one half can be ripe while the other is not.
        // UPDATE_CLIENTS sends the new state to clients without a neighbour update.
        level.setBlock(pos, state.setValue(GROWN, true), Block.UPDATE_CLIENTS);
    }
}
