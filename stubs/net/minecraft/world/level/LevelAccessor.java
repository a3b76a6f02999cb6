// Stand-in for Minecraft's LevelAccessor.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    net.minecraft.world.Difficulty getDifficulty();
    net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos);
}
