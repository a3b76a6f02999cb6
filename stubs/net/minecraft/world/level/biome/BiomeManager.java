// Stand-in for Minecraft's BiomeManager: the biome at a block, read from its source at the block's quart (no fuzzy zoom).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private final NoiseBiomeSource source;

    public BiomeManager(NoiseBiomeSource source, long seed) { this.source = source; }

    public Holder<Biome> getBiome(BlockPos pos) { return getNoiseBiomeAtQuart(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2); }
    public Holder<Biome> getNoiseBiomeAtQuart(int quartX, int quartY, int quartZ) { return source.getNoiseBiome(quartX, quartY, quartZ); }

    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
    }
}
