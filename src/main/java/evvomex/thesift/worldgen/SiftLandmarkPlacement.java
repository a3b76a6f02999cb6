package evvomex.thesift.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Spreads landmarks out: a few seeded chunks in each square cell of chunks. */
public final class SiftLandmarkPlacement {
    private SiftLandmarkPlacement() {}

    /** Whether the origin's chunk is one of the cell's seeded candidates (distinct chunks, at most the whole cell). */
    public static boolean isSelectedChunk(long seed, BlockPos origin, int cellChunks, long salt, int candidates) {
        int chunkX = origin.getX() >> 4, chunkZ = origin.getZ() >> 4;
        int cellX = Math.floorDiv(chunkX, cellChunks), cellZ = Math.floorDiv(chunkZ, cellChunks);
        RandomSource random = RandomSource.create(seed ^ salt ^ (cellX * 341873128712L + cellZ * 132897987541L));
        int chunksInCell = cellChunks * cellChunks;
        int target = Math.floorMod(chunkX, cellChunks) * cellChunks + Math.floorMod(chunkZ, cellChunks);
        java.util.Set<Integer> picked = new java.util.HashSet<>();
        while (picked.size() < Math.min(candidates, chunksInCell)) picked.add(random.nextInt(chunksInCell));
        return picked.contains(target);
    }
}
