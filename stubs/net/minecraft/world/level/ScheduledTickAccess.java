// Stand-in for Minecraft's ScheduledTickAccess: where block ticks are scheduled.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public interface ScheduledTickAccess {
    default void scheduleTick(BlockPos pos, Block block, int delay) {}
    /** Fluids do not flow in the stand-in, so a fluid tick does nothing. */
    default void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {}
}
