// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface LevelReader extends BlockGetter {
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    boolean hasChunkAt(BlockPos pos);
    int getBrightness(LightLayer layer, BlockPos pos);
    boolean isInsideBuildHeight(int y);
    Holder<Biome> getBiome(BlockPos pos);
    int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);
}
