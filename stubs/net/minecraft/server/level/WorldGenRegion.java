// Stand-in for Minecraft's WorldGenRegion: a level seen by the generation of one chunk, which may write only within its chunk and the chunks around it; chunks put in its map are the ones it hands out.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;
    public final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();

    public WorldGenRegion(ServerLevel level, ChunkPos center) {
        this.level = level;
        this.center = center;
    }

    public ChunkPos getCenter() { return center; }

    /** True when a chunk within the radius carries blending data, as chunks from older generations do. */
    public boolean isOldChunkAround(ChunkPos pos, int radius) {
        for (int z = pos.z() - radius; z <= pos.z() + radius; z++)
            for (int x = pos.x() - radius; x <= pos.x() + radius; x++)
                if (hasChunk(x, z) && getChunk(x, z).getBlendingData() != null) return true;
        return false;
    }

    public boolean ensureCanWrite(BlockPos pos) {
        return Math.abs((pos.getX() >> 4) - center.x()) <= 1 && Math.abs((pos.getZ() >> 4) - center.z()) <= 1 && level.isInsideBuildHeight(pos.getY());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        return ensureCanWrite(pos) && level.setBlock(pos, state, flags);
    }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    @Override public ServerLevel getLevel() { return level; }
    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    @Override public Difficulty getDifficulty() { return level.getDifficulty(); }
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return level.getCurrentDifficultyAt(pos); }
    @Override public boolean hasChunkAt(BlockPos pos) { return level.hasChunkAt(pos); }
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return level.getBrightness(layer, pos); }
    @Override public boolean isInsideBuildHeight(int y) { return level.isInsideBuildHeight(y); }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return level.getBiome(pos); }
    @Override public int getHeight(Heightmap.Types type, int x, int z) { return level.getHeight(type, x, z); }
    @Override public int getMinY() { return level.getMinY(); }
    @Override public int getMaxY() { return level.getMaxY(); }
    @Override public long getSeed() { return level.getSeed(); }
    @Override public RegistryAccess registryAccess() { return level.registryAccess(); }
    /**
     * Falls back to the level for a chunk not in the map, where the game's region throws when a
     * required chunk lies outside it.
     */
    @Override public ChunkAccess getChunk(int x, int z) { ChunkAccess chunk = chunks.get(new ChunkPos(x, z)); return chunk != null ? chunk : level.getChunk(x, z); }
    @Override public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) { ChunkAccess chunk = chunks.get(new ChunkPos(x, z)); return chunk != null ? chunk : level.getChunk(x, z, status, require); }
    /**
     * Counts any chunk the level has, where the game's region answers only for its own chunks.
     */
    @Override public boolean hasChunk(int x, int z) { return chunks.containsKey(new ChunkPos(x, z)) || level.hasChunk(x, z); }
}
