// Stand-in for Minecraft's ServerChunkCache: the level's generator, random state, light engine and loaded chunks.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ServerChunkCache {
    private final ServerLevel level;
    private final RandomState randomState = new RandomState(0L);
    private final ChunkGenerator generator;
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        generator = new ChunkGenerator(new BiomeSource(() -> level.biome));
    }

    public net.minecraft.world.level.NaturalSpawner.SpawnState lastSpawnState;

    public net.minecraft.world.level.NaturalSpawner.SpawnState getLastSpawnState() { return lastSpawnState; }
    public RandomState randomState() { return randomState; }
    public ChunkGenerator getGenerator() { return generator; }
    public LevelLightEngine getLightEngine() { return lightEngine; }

    /** The chunk if it is loaded, else null; nothing is loaded by asking. */
    public LevelChunk getChunkNow(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        // Makes a new chunk object on every call, where the game returns the chunk it holds.
        return level.unloadedChunks.contains(pos) ? null : new LevelChunk(level, pos, level.structureManager());
    }
}
