// Stand-in for Minecraft's PitcherCropBlock: a two-block crop with an age.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class PitcherCropBlock extends DoublePlantBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_4;

    /**
     * No growth, random ticks or bone meal use here, unlike the game's pitcher crop.
     */
    public PitcherCropBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(AGE);
    }
}
