// Stand-in for Minecraft's StructureManager: the structure starts of a level, found by the boxes of their pieces.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public final List<StructureStart> starts = new ArrayList<>();

    /**
     * Searches every listed start rather than those the chunk references, and matches the
     * structure by identity.
     */
    public StructureStart getStructureWithPieceAt(int x, int y, int z, Structure structure) {
        BlockPos pos = new BlockPos(x, y, z);
        for (StructureStart start : starts) {
            if (start.getStructure() != structure) continue;
            for (StructurePiece piece : start.getPieces()) if (piece.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) if (start.getStructure() == structure && start.getBoundingBox().isInside(pos)) return start;
        return StructureStart.INVALID_START;
    }

    public void addReference(StructureStart start) { start.addReference(); }
}
