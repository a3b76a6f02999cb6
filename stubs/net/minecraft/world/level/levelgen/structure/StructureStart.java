// Stand-in for Minecraft's StructureStart: a placed structure, its pieces and how often a map pointed at it.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;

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
    public boolean canBeReferenced() { return true; }
    public int getReferences() { return references; }
    public void addReference() { references++; }

    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.get(0).getBoundingBox();
        for (StructurePiece piece : pieces) box = box.encapsulating(piece.getBoundingBox());
        return box;
    }

    public BlockPos getChunkCenter() { return getBoundingBox().getCenter(); }
}
