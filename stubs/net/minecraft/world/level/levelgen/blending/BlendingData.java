// Stand-in for Minecraft's BlendingData: an old chunk's section range, heights, and the biomes along its edge; it measures a column's height.
package net.minecraft.world.level.levelgen.blending;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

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

    /** The y of the top block of the column at block x and z, one below the chunk's floor when it is empty. */
    public int getHeightAtXZ(ChunkAccess chunk, int x, int z) { return chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1; }

    /** The mean of the stored heights, NaN without them. */
    double height() {
        if (heights.isEmpty() || heights.get().length == 0) return Double.NaN;
        double sum = 0;
        for (float height : heights.get()) sum += height;
        return sum / heights.get().length;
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
