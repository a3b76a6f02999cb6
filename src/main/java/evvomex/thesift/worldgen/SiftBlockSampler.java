/*
 * Reads block states around one chunk for generation code. The chunk containing the constructor's
 * X/Z is fetched once, positions inside it are read straight from that chunk, and all other
 * positions go through the level.
 */
package evvomex.thesift.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Reads block states, going straight to the cached chunk for positions inside it. */
final class SiftBlockSampler {
    private final WorldGenLevel level;
    private final ChunkAccess chunk;
    private final int chunkX;
    private final int chunkZ;
    private final BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

    SiftBlockSampler(WorldGenLevel level, int x, int z) {
        this.level = level;
        this.chunkX = x >> 4;
        this.chunkZ = z >> 4;
        this.chunk = level.getChunk(this.chunkX, this.chunkZ);
    }

    ChunkAccess chunk() {
        return chunk;
    }

    /**
     * One mutable position is reused for every call, so an instance must not serve two threads at
     * once.
     */
    BlockState get(int x, int y, int z) {
        return get(mutable.set(x, y, z));
    }

    BlockState get(BlockPos pos) {
        // >> 4 rounds down for negative coordinates too, so block -1 falls in chunk -1, matching
        // chunkX and chunkZ.
        return pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ
            ? chunk.getBlockState(pos)
            : level.getBlockState(pos);
    }
}
