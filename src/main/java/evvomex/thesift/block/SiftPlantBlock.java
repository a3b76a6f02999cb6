/*
 * Base plant block for the sift: it answers no to both bonemeal checks and does nothing when asked
 * to grow. It replaces the inherited soil rule with a fixed list of sift ground and foliage blocks
 * plus the vanilla SUPPORTS_VEGETATION tag. GrimBushBlock extends it and checks its own supports
 * before this list.
 */
package evvomex.thesift.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SiftPlantBlock extends BushBlock
{
    public SiftPlantBlock(BlockBehaviour.Properties props)
    { super(props); }

    protected SiftPlantBlock(BlockBehaviour.Properties props, boolean ignored) {
        super(props);
    }

    /**
     * False here, so a plant of this class is not a bonemeal target unless a subclass overrides
     * it.
     */
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source)
    { return false; }

    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source)
    { return false; }

    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source)
    {}

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos)
    {
        // Does not call super, so only these blocks and the tag support the plant; subclasses such
        // as GrimBushBlock widen this protected method to public.
        return state.is(ModBlocks.CORAL_GROWTH)
            || state.is(ModBlocks.BRIGHT_CORAL_GROWTH)
            || state.is(ModBlocks.CORAL_SOIL)
            || state.is(ModBlocks.SIFTSLATE)
            || state.is(ModBlocks.SIFTSLATE_GROWTH)
            || state.is(ModBlocks.SOULSHALE_GROWTH)
            || state.is(ModBlocks.HEALTHY_SCULK)
            || state.is(ModBlocks.HEALTHY_SCULK_CARTILAGE)
            || state.is(ModBlocks.HEALTHY_SCULK_PORES)
            || state.is(ModBlocks.DRY_HEALTHY_SCULK)
            || state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)
            || state.is(ModBlocks.ASH_WILLOW_FOLIAGE)
            || state.is(ModBlocks.OVERGROWN_WILLOW_FOLIAGE)
            || state.is(BlockTags.SUPPORTS_VEGETATION);
    }
}
