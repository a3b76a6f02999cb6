// Stand-in for Minecraft's PlacedFeature: a feature placed at each position its modifiers give.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public record PlacedFeature(Holder<? extends Feature> feature, List<PlacementModifier> placement) {
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) positions = positions.flatMap(pos -> modifier.getPositions(level, random, pos));
        boolean placed = false;
        // Every position, including the filter tests, is drawn before anything is placed.
        // Minecraft places each position as the stream yields it, so its filters see earlier
        // placements.
        for (BlockPos pos : positions.toList()) placed |= feature.value().place(level, generator, random, pos);
        return placed;
    }
}
