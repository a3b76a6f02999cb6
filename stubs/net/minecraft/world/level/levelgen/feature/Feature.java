// Stand-in for Minecraft's Feature: something placed during world generation.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * This is an interface here, but Minecraft's Feature is an abstract class.
 */
public interface Feature {
    boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);

    com.mojang.serialization.MapCodec<? extends Feature> codec();
}
