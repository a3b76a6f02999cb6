/*
 * Portal block whose state records its horizontal axis and an active flag. Every placed block gets
 * a SiftPortalBlockEntity, which is registered on the client with SiftPortalRenderer.
 */
package evvomex.thesift.block;

import evvomex.thesift.block.entity.SiftPortalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** The Sift's portal surface, along X or Z; its block entity serves the renderer. */
public final class SiftPortalBlock extends Block implements EntityBlock {
    /**
     * Reuses the vanilla horizontal axis property, so only X or Z can be stored.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public SiftPortalBlock(BlockBehaviour.Properties props) {
        super(props);
        // A fresh portal lies along X and is inactive until some other code sets these values.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X).setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // These two properties are the whole state definition; any new property must be added here
        // before it can be set.
        builder.add(AXIS, ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each position gets its own block entity, built from that position and state.
        return new SiftPortalBlockEntity(pos, state);
    }
}
