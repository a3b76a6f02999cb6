package evvomex.thesift.worldgen;

import net.minecraft.core.BlockPos;

/** The columns a feature may touch: its origin's chunk and 16 blocks around it, at any height. */
public record SiftWorldgenBounds(int minX, int minZ, int maxX, int maxZ) {
    public static SiftWorldgenBounds aroundWithNeighbourMargin(BlockPos origin) {
        int chunkX = origin.getX() & ~15, chunkZ = origin.getZ() & ~15;
        return new SiftWorldgenBounds(chunkX - 16, chunkZ - 16, chunkX + 31, chunkZ + 31);
    }

    public boolean contains(int x, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    public boolean contains(BlockPos pos) {
        return contains(pos.getX(), pos.getZ());
    }
}
