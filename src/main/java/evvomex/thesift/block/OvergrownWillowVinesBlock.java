/*
 * Willow vines that extend the vanilla vine with a CLIPPED flag and one bottom flag for each
 * horizontal side. updateShape runs the vanilla face logic first, then recomputes the bottom flags
 * from the block directly below. refreshBottomFaces is public and static, so other code can apply
 * the same rule to any state. randomTick lets the vanilla vine tick run only while CLIPPED is
 * false.
 */
package evvomex.thesift.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Willow vines: shears clip them so they stop spreading, and each side face knows whether it ends here. */
public final class OvergrownWillowVinesBlock extends VineBlock {
    /**
     * While true, randomTick skips the vanilla vine tick entirely. The default state starts it as
     * false.
     */
    public static final BooleanProperty CLIPPED = BooleanProperty.create("clipped");
    /**
     * Keyed only by the four horizontal sides, so the up face never gets a bottom flag. Each entry
     * is handled on its own, so the map's iteration order does not matter.
     */
    private static final Map<Direction, BooleanProperty> BOTTOM = Map.of(
            Direction.NORTH, BooleanProperty.create("bottom_north"),
            Direction.EAST, BooleanProperty.create("bottom_east"),
            Direction.SOUTH, BooleanProperty.create("bottom_south"),
            Direction.WEST, BooleanProperty.create("bottom_west"));

    public OvergrownWillowVinesBlock(BlockBehaviour.Properties props) {
        super(props);
        // These properties already exist here because the Block constructor builds the state
        // definition through createBlockStateDefinition before this line runs.
        BlockState state = defaultBlockState().setValue(CLIPPED, false);
        for (BooleanProperty bottom : BOTTOM.values()) state = state.setValue(bottom, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The vanilla face properties must stay registered, because VineBlock's own logic and
        // getPropertyForFace rely on them.
        super.createBlockStateDefinition(builder);
        builder.add(CLIPPED);
        BOTTOM.values().forEach(builder::add);
    }

    /** A vine's side face is a bottom face where the block below lacks that face. */
    public static BlockState refreshBottomFaces(BlockState vine, BlockState below) {
        // Any other block, including air, passes through unchanged, so callers need not check the
        // type first.
        if (!(vine.getBlock() instanceof OvergrownWillowVinesBlock)) return vine;
        for (Map.Entry<Direction, BooleanProperty> bottom : BOTTOM.entrySet()) {
            BooleanProperty face = VineBlock.getPropertyForFace(bottom.getKey());
            // If the block below is a vine with north set, bottom_north becomes false; if it is
            // air, which has no north property, bottom_north becomes true. The flag is set for
            // every side, whether or not this vine has that face.
            vine = vine.setValue(bottom.getValue(), !(below.hasProperty(face) && below.getValue(face)));
        }
        return vine;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        BlockState updated = super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
        // The vanilla update turns the vine to air once no face is supported, and air is returned
        // as is. Otherwise the block below is re-read on every neighbour update, from whatever
        // direction it comes.
        return updated.isAir() ? updated : refreshBottomFaces(updated, level.getBlockState(pos.below()));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only the random tick is gated, so a clipped vine keeps all its other vanilla behaviour.
        if (!state.getValue(CLIPPED)) super.randomTick(state, level, pos, random);
    }
}
