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
    default boolean isInsideBuildHeight(BlockPos pos) { return isInsideBuildHeight(pos.getY()); }
    /**
     * Reads getBiome at the quart's corner block; Minecraft reads the chunk's noise biomes
     * instead.
     */
    default Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) { return getBiome(new BlockPos(quartX << 2, quartY << 2, quartZ << 2)); }
    Holder<Biome> getBiome(BlockPos pos);
    int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);
}
