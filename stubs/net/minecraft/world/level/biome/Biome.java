// Stand-in for Minecraft's Biome: snow forms on air here.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public class Biome {
    public boolean shouldSnow(LevelReader level, BlockPos pos) {
        return level.getBlockState(pos).isAir();
    }

    public enum Precipitation { NONE, RAIN, SNOW }
}
