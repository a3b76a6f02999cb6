// Stand-in for Minecraft's BlendingData: an old chunk's section range, heights, and the biomes along its edge.
package net.minecraft.world.level.levelgen.blending;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class BlendingData {
    private final int minSection;
    private final int maxSection;
    private final Optional<float[]> heights;
    private final List<EdgeBiome> biomes = new ArrayList<>();

    private BlendingData(int minSection, int maxSection, Optional<float[]> heights) {
        this.minSection = minSection;
        this.maxSection = maxSection;
        this.heights = heights;
    }

    /** Stores a biome at a quart of the chunk's edge, relative to the chunk's first quart. */
    public void addBiome(int quartX, int quartZ, Holder<Biome> biome) { biomes.add(new EdgeBiome(quartX, quartZ, biome)); }

    /** Hands each stored biome to the consumer at its quart, offset from the given chunk corner. */
    protected void iterateBiomes(int quartX, int quartY, int quartZ, BiomeConsumer consumer) {
        for (EdgeBiome biome : biomes) consumer.consume(quartX + biome.x(), quartZ + biome.z(), biome.biome());
    }

    private record EdgeBiome(int x, int z, Holder<Biome> biome) {}

    public interface BiomeConsumer {
        void consume(int quartX, int quartZ, Holder<Biome> biome);
    }
}
