// Stand-in for Minecraft's NoiseBasedChunkGenerator: its settings, and a surface step that is handed the region's biomes; the stand-in has no surface rules to apply.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }

    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {
        BiomeManager biomes = new BiomeManager((x, y, z) -> region.getBiome(new BlockPos(x << 2, y << 2, z << 2)), region.getSeed());
        buildSurface(chunk, biomes);
    }

    /** Where the game's surface rules would place blocks by biome; the stand-in has none. */
    protected void buildSurface(ChunkAccess chunk, BiomeManager biomes) {}
}
