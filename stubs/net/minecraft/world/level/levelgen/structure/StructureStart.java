// Stand-in for Minecraft's StructureStart: a placed structure, its pieces (placed chunk by chunk) and how often a map pointed at it.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());
    private final Structure structure;
    private final List<StructurePiece> pieces;
    private int references;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = pieces;
    }

    public Structure getStructure() { return structure; }
    public List<StructurePiece> getPieces() { return pieces; }
    public boolean isValid() { return structure != null && !pieces.isEmpty(); }
    /**
     * Always true here. Minecraft allows a reference only while references stay below a maximum of
     * one.
     */
    public boolean canBeReferenced() { return true; }
    public int getReferences() { return references; }
    public void addReference() { references++; }

    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.get(0).getBoundingBox();
        for (StructurePiece piece : pieces) box = box.encapsulating(piece.getBoundingBox());
        return box;
    }

    public BlockPos getChunkCenter() { return getBoundingBox().getCenter(); }

    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunk) {
        for (StructurePiece piece : pieces) {
            // Each piece's pivot is its own box's centre here. Minecraft passes one pivot for the
            // whole start, at its box's centre and lowest y, and then calls the structure's
            // afterPlace.
            if (piece.getBoundingBox().intersects(chunkBox)) piece.postProcess(level, structures, generator, random, chunkBox, chunk, piece.getBoundingBox().getCenter());
        }
    }
}
