// Stand-in for Minecraft's Biome: whether it has precipitation; snow forms on air here.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public class Biome {
    private final boolean hasPrecipitation;

    public Biome() { this(false); }

    public Biome(boolean hasPrecipitation) { this.hasPrecipitation = hasPrecipitation; }

    public BiomeGenerationSettings generationSettings = BiomeGenerationSettings.EMPTY;

    public boolean hasPrecipitation() { return hasPrecipitation; }
    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }

    /**
     * Only checks for air; Minecraft also checks temperature, block light and whether snow can
     * survive there.
     */
    public boolean shouldSnow(LevelReader level, BlockPos pos) {
        return level.getBlockState(pos).isAir();
    }

    public enum Precipitation { NONE, RAIN, SNOW }
}
