/*
 * A ground block that accepts bonemeal only while the block above it is air, and passes each
 * application to SiftPlantPatches.bonemeal with the level, random source, position and state.
 */
package evvomex.thesift.block;

import evvomex.thesift.worldgen.SiftPlantPatches;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class CoralGrowthBlock
    extends Block
    implements BonemealableBlock
{
    /**
     * Fixed by the constructor and never reassigned.
     */
    private final boolean bright;

    public CoralGrowthBlock(boolean bright, BlockBehaviour.Properties props)
    {
        super(props);
        this.bright = bright;
    }

    public boolean isValidBonemealTarget
        (LevelReader level, BlockPos pos, BlockState state, BonemealSource source)
    {
        // Only the single block directly above is checked; any non-air block there, a plant
        // included, makes the target invalid.
        return level.getBlockState(pos.above()).isAir();
    }

    /**
     * Constant true, so a valid target goes straight to performBonemeal with no random failure.
     */
    public boolean isBonemealSuccess
        (Level level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source)
    { return true; }

    public void performBonemeal
        (ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source)
    { SiftPlantPatches.bonemeal(level, random, pos, state); }

    public Type getType() { return Type.NEIGHBOR_SPREADER; }
}
