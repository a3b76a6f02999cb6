// Stand-in for Minecraft's ChunkStatus: the generation steps in order; TERRAIN stands for the shaping steps between structure references and features.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus {
    EMPTY, STRUCTURE_STARTS, STRUCTURE_REFERENCES, TERRAIN, FEATURES, FULL;

    public boolean isOrAfter(ChunkStatus other) { return compareTo(other) >= 0; }
}
