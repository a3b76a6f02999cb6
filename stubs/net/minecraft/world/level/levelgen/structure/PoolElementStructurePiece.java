// Stand-in for Minecraft's PoolElementStructurePiece: a piece placed from a template pool.
package net.minecraft.world.level.levelgen.structure;

public class PoolElementStructurePiece extends StructurePiece {
    public PoolElementStructurePiece(BoundingBox boundingBox) { super(boundingBox); }
}
