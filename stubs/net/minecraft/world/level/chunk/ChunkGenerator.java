// Stand-in for Minecraft's ChunkGenerator: its biome source, a flat surface estimate, and biome decoration from the chunk's corner.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final BiomeSource biomeSource;
    public int surfaceY = 64;

    public ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }
    /** Places each feature of the chunk's biome, step by step, from the chunk's corner. */
    public void applyBiomeDecoration(net.minecraft.world.level.WorldGenLevel level, ChunkAccess chunk, net.minecraft.world.level.StructureManager structures) {
        net.minecraft.core.BlockPos origin = new net.minecraft.core.BlockPos(chunk.getPos().getMinBlockX(), level.getMinY(), chunk.getPos().getMinBlockZ());
        net.minecraft.world.level.levelgen.placement.FeaturePlacer placer = new net.minecraft.world.level.levelgen.placement.FeaturePlacer(level, this);
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(level.getSeed() ^ origin.asLong());
        for (net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.placement.PlacedFeature> step : level.getBiome(origin).value().getGenerationSettings().features()) {
            for (net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature> feature : step) placer.placeWithBiomeCheck(feature.value(), random, origin);
        }
    }

    /**
     * Gives the fixed surfaceY for every column, ignoring x, z and the heightmap type, where the
     * game computes the terrain height.
     */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return surfaceY; }
}
