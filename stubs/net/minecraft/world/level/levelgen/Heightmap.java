// Stand-in for Minecraft's Heightmap: its kinds, and a chunk's stored heights, one per column, primed from what the level answers.
package net.minecraft.world.level.levelgen;

import java.util.Set;

import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private long[] data = new long[256];

    public long[] getRawData() { return data; }
    public void setRawData(long[] data) { this.data = data.clone(); }

    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
        for (Types type : types) {
            long[] heights = chunk.getOrCreateHeightmapUnprimed(type).data;
            for (int i = 0; i < heights.length && i < 256; i++) heights[i] = chunk.getHeight(type, i & 15, i >> 4);
        }
    }

    public enum Types { WORLD_SURFACE_WG, OCEAN_FLOOR_WG, WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}
