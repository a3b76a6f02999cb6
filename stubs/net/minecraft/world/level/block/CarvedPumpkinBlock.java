// Stand-in for Minecraft's CarvedPumpkinBlock: placing one checks for a golem build; the game's snow and iron golems are not built here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CarvedPumpkinBlock extends Block {
    public CarvedPumpkinBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        if (!old.is(state.getBlock())) trySpawnGolem(level, pos);
    }

    public boolean canSpawnGolem(LevelReader level, BlockPos pos) { return false; }

    private void trySpawnGolem(Level level, BlockPos pos) {}
}
