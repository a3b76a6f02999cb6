// Stand-in for Minecraft's StructureManager: the structure starts of a level, by the positions their pieces cover.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public final Map<BlockPos, StructureStart> pieces = new HashMap<>();

    public StructureStart getStructureWithPieceAt(int x, int y, int z, Structure structure) {
        StructureStart start = pieces.get(new BlockPos(x, y, z));
        return start != null && start.getStructure() == structure ? start : StructureStart.INVALID_START;
    }
}
