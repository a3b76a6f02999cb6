// Stand-in for Minecraft's MultifaceBlock: a block that may cover each of the six faces.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = Map.of(Direction.DOWN, BlockStateProperties.DOWN,
            Direction.UP, BlockStateProperties.UP, Direction.NORTH, BlockStateProperties.NORTH,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST,
            Direction.EAST, BlockStateProperties.EAST);

    public MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = defaultBlockState();
        for (BooleanProperty face : FACES.values()) state = state.setValue(face, false);
        registerDefaultState(state);
    }

    public static BooleanProperty getFaceProperty(Direction direction) { return FACES.get(direction); }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return moveFaces(state, rotation::rotate); }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) { return moveFaces(state, mirror::mirror); }

    private static BlockState moveFaces(BlockState state, java.util.function.UnaryOperator<Direction> move) {
        BlockState moved = state;
        for (Direction direction : Direction.values()) moved = moved.setValue(getFaceProperty(move.apply(direction)), state.getValue(getFaceProperty(direction)));
        return moved;
    }

    /**
     * No WATERLOGGED property here, unlike the game's MultifaceBlock.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        FACES.values().forEach(builder::add);
    }
}
