// Stand-in for Minecraft's Blender: the blending data of the old chunks round a region, faded out with distance into the new terrain's density and biomes.
package net.minecraft.world.level.levelgen.blending;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Blender {
    private static final int RANGE_CHUNKS = 2;
    private static final Blender EMPTY = new Blender(new Long2ObjectOpenHashMap<>());

    private final Long2ObjectOpenHashMap<BlendingData> heightAndBiomeBlendingData;

    private Blender(Long2ObjectOpenHashMap<BlendingData> heightAndBiomeBlendingData) {
        this.heightAndBiomeBlendingData = heightAndBiomeBlendingData;
    }

    public static Blender empty() { return EMPTY; }

    /** The blending data of the chunks within range of the region's centre; the shared empty blender when there is none. */
    public static Blender of(WorldGenRegion region) {
        if (region == null || !region.isOldChunkAround(region.getCenter(), RANGE_CHUNKS)) return EMPTY;
        Long2ObjectOpenHashMap<BlendingData> data = new Long2ObjectOpenHashMap<>();
        ChunkPos center = region.getCenter();
        for (int z = center.z() - RANGE_CHUNKS; z <= center.z() + RANGE_CHUNKS; z++)
            for (int x = center.x() - RANGE_CHUNKS; x <= center.x() + RANGE_CHUNKS; x++) {
                ChunkAccess chunk = region.hasChunk(x, z) ? region.getChunk(x, z) : null;
                if (chunk != null && chunk.getBlendingData() != null) data.put(ChunkPos.pack(x, z), chunk.getBlendingData());
            }
        return data.isEmpty() ? EMPTY : new Blender(data);
    }

    /** Old terrain's height as a density offset: 0 at y 64, one per 64 blocks. */
    private static double heightToOffset(double height) { return (height - 64.0) / 64.0; }

    /** Alpha 1 keeps the new terrain; it falls to 0 at an old chunk, whose mean height then gives the offset. */
    public BlendingOutput blendOffsetAndFactor(int blockX, int blockZ) {
        Nearest nearest = nearest(blockX, blockZ);
        if (nearest == null) return new BlendingOutput(1.0, 0.0);
        double alpha = Math.min(1.0, nearest.distance() / (RANGE_CHUNKS * 16.0));
        double offset = Double.isNaN(nearest.height()) ? 0.0 : heightToOffset(nearest.height());
        return new BlendingOutput(alpha, (1.0 - alpha) * offset);
    }

    /** Mixes the new density with the old terrain's: solid below its height, open above. */
    public float blendDensity(int x, int y, int z, float input) {
        Nearest nearest = nearest(x, z);
        if (nearest == null || Double.isNaN(nearest.height())) return input;
        double alpha = Math.min(1.0, nearest.distance() / (RANGE_CHUNKS * 16.0));
        double old = Math.max(-1.0, Math.min(1.0, (nearest.height() - y) / 8.0));
        return (float) (input * alpha + old * (1.0 - alpha));
    }

    /** The old chunks' edge biome nearest the quart; null leaves the generated biome. */
    public Holder<Biome> blendBiome(int quartX, int quartY, int quartZ) {
        Holder<Biome>[] best = new Holder[1];
        long[] bestDistance = {Long.MAX_VALUE};
        for (Long2ObjectMap.Entry<BlendingData> entry : heightAndBiomeBlendingData.long2ObjectEntrySet()) {
            int cornerX = ChunkPos.getX(entry.getLongKey()) << 2, cornerZ = ChunkPos.getZ(entry.getLongKey()) << 2;
            entry.getValue().iterateBiomes(cornerX, quartY, cornerZ, (x, z, biome) -> {
                long distance = (long) (x - quartX) * (x - quartX) + (long) (z - quartZ) * (z - quartZ);
                if (distance < bestDistance[0]) {
                    bestDistance[0] = distance;
                    best[0] = biome;
                }
            });
        }
        return best[0];
    }

    private Nearest nearest(int blockX, int blockZ) {
        Nearest nearest = null;
        for (Long2ObjectMap.Entry<BlendingData> entry : heightAndBiomeBlendingData.long2ObjectEntrySet()) {
            int minX = ChunkPos.getX(entry.getLongKey()) << 4, minZ = ChunkPos.getZ(entry.getLongKey()) << 4;
            double dx = Math.max(0, Math.max(minX - blockX, blockX - (minX + 15)));
            double dz = Math.max(0, Math.max(minZ - blockZ, blockZ - (minZ + 15)));
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (nearest == null || distance < nearest.distance()) nearest = new Nearest(distance, entry.getValue().height());
        }
        return nearest;
    }

    private record Nearest(double distance, double height) {}

    public record BlendingOutput(double alpha, double blendingOffset) {}
}
