// Stand-in for Minecraft's FeaturePlacer: places a placed feature for a level and its generator.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record FeaturePlacer(WorldGenLevel level, ChunkGenerator generator) {
    public boolean placeWithBiomeCheck(PlacedFeature feature, RandomSource random, BlockPos origin) {
        return feature.place(level, generator, random, origin);
    }
}
