// Stand-in for Minecraft's WorldGenLevel: a level as world generation sees it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface WorldGenLevel extends ServerLevelAccessor, LevelHeightAccessor {
    long getSeed();
    RegistryAccess registryAccess();
    ChunkAccess getChunk(int x, int z);
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);
    boolean hasChunk(int x, int z);

    /** Whether generation may write here; a level may always. */
    default boolean ensureCanWrite(BlockPos pos) { return true; }
}
