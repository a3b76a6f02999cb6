// Stand-in for Minecraft's BiomeSource: it answers with the level's one biome.
package net.minecraft.world.level.biome;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;

public class BiomeSource {
    private final Supplier<Holder<Biome>> biome;

    public BiomeSource(Supplier<Holder<Biome>> biome) { this.biome = biome; }

    public BiomeResolver createUncachedResolver(RandomState random) { return (x, y, z) -> biome.get(); }
}
