// Stand-in for Minecraft's SculkSpreader: whether it spreads during world generation, and its charge cursors.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;

public class SculkSpreader {
    private final boolean isWorldGeneration;

    public SculkSpreader(boolean isWorldGeneration) { this.isWorldGeneration = isWorldGeneration; }

    public boolean isWorldGeneration() { return isWorldGeneration; }

    public static class ChargeCursor {
        private BlockPos pos;
        private int charge;

        public ChargeCursor(BlockPos pos, int charge) {
            this.pos = pos;
            this.charge = charge;
        }

        public BlockPos getPos() { return pos; }
        public int getCharge() { return charge; }

        /**
         * Empty here; the game's cursor spreads sculk and moves or loses its charge.
         */
        public void update(LevelAccessor level, BlockPos origin, RandomSource random, SculkSpreader spreader, boolean shouldConvertToBlock) {}
    }
}
