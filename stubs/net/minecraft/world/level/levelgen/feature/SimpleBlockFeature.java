// Stand-in for Minecraft's SimpleBlockFeature: places one block where it can survive.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public class SimpleBlockFeature implements Feature {
    private final BlockStateProvider toPlace;

    public SimpleBlockFeature(BlockStateProvider toPlace) { this.toPlace = toPlace; }

    @Override public com.mojang.serialization.MapCodec<SimpleBlockFeature> codec() { return com.mojang.serialization.MapCodec.unit(() -> this); }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        BlockState state = toPlace.getState(random, origin);
        if (!state.canSurvive(level, origin)) return false;
        // Two-block plants get only their lower half here. Minecraft places both halves when the
        // space above is empty.
        level.setBlock(origin, state, 2);
        return true;
    }
}
