// Stand-in for Minecraft's PositionalRandomFactory: the same random for the same position.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class PositionalRandomFactory {
    private final long seed;

    public PositionalRandomFactory(long seed) { this.seed = seed; }

    public RandomSource at(BlockPos pos) { return RandomSource.create(seed * 31 + pos.asLong()); }
}
