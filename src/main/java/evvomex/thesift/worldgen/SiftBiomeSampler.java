/*
 * Answers biome queries for one 16-block-wide column area, caching noise biomes on a padded grid
 * of quart cells that starts at the block X/Z passed to the constructor. The constructor sizes
 * three parallel arrays, and each call to get maps a block position to its cell. If all eight
 * noise-biome corners of that cell agree, get returns that shared biome without calling
 * level.getBiome. Mixed cells, and positions outside the grid, go to level.getBiome, and the noise
 * biomes fetched for each corner are kept and reused by neighbouring cells.
 */
package evvomex.thesift.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;

/** Bounded cached lookup of noise biomes. */
final class SiftBiomeSampler {
    private final WorldGenLevel level;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final Holder<Biome>[] corners;
    private final Holder<Biome>[] uniform;
    private final byte[] kind;

    @SuppressWarnings("unchecked")
    SiftBiomeSampler(WorldGenLevel level, int x, int z, int minY, int maxY) {
        this.level = level;
        // Cover every quart position a 16 block column query can inspect, padded by one corner on the
        // upper edge so each cell can look at its next corner.
        this.minX = (x - 2) >> 2;
        this.minZ = (z - 2) >> 2;
        this.minY = (minY - 2) >> 2;
        // Example for x = 0: minX = -2 >> 2 = -1, and sizeX = (13 >> 2) - (-1) + 2 = 6, so cells
        // -1..4 are answerable and index 5 holds only their upper corners.
        this.sizeX = ((x + 15 - 2) >> 2) - minX + 2;
        this.sizeZ = ((z + 15 - 2) >> 2) - minZ + 2;
        this.sizeY = ((maxY - 2) >> 2) - this.minY + 2;
        int cells = sizeX * sizeY * sizeZ;
        corners = new Holder[cells];
        uniform = new Holder[cells];
        kind = new byte[cells];
    }

    Holder<Biome> get(BlockPos pos) {
        int qx = (pos.getX() - 2) >> 2;
        int qy = (pos.getY() - 2) >> 2;
        int qz = (pos.getZ() - 2) >> 2;
        int x = qx - minX;
        int y = qy - minY;
        int z = qz - minZ;
        // The last index on each axis is corner padding with no cell of its own, so positions
        // there fall back just like positions outside the grid.
        if (x < 0 || y < 0 || z < 0 || x >= sizeX - 1 || y >= sizeY - 1 || z >= sizeZ - 1) {
            return level.getBiome(pos);
        }

        // Cells and corners share this x-major, then z, then y layout.
        int index = (x * sizeZ + z) * sizeY + y;
        if (kind[index] == 0) {
            Holder<Biome> first = corner(x, y, z);
            boolean isUniform = true;
            corners:
            for (int dx = 0; dx <= 1; dx++) {
                for (int dz = 0; dz <= 1; dz++) {
                    for (int dy = 0; dy <= 1; dy++) {
                        if (corner(x + dx, y + dy, z + dz) != first) {
                            isUniform = false;
                            break corners;
                        }
                    }
                }
            }
            // kind is 0 for an untested cell, 1 for uniform and 2 for mixed, so each cell's eight
            // corners are compared at most once.
            kind[index] = (byte)(isUniform ? 1 : 2);
            // Stored even for mixed cells, but only read when kind is 1.
            uniform[index] = first;
        }
        return kind[index] == 1 ? uniform[index] : level.getBiome(pos);
    }

    private Holder<Biome> corner(int x, int y, int z) {
        int index = (x * sizeZ + z) * sizeY + y;
        Holder<Biome> biome = corners[index];
        // getNoiseBiome takes quart coordinates, so the grid offsets are added back; a null slot
        // means the corner has not been fetched yet.
        if (biome == null) corners[index] = biome = level.getNoiseBiome(x + minX, y + minY, z + minZ);
        return biome;
    }
}
