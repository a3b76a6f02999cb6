// Stand-in for Minecraft's ChunkAccess: the structure starts that begin in a chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final ChunkPos pos;
    private final StructureManager structures;

    public ChunkAccess(ChunkPos pos, StructureManager structures) {
        this.pos = pos;
        this.structures = structures;
    }

    public StructureStart getStartForStructure(Structure structure) {
        for (StructureStart start : structures.starts) {
            if (start.getStructure() == structure && start.isValid() && (start.getChunkCenter().getX() >> 4) == pos.x()
                    && (start.getChunkCenter().getZ() >> 4) == pos.z()) return start;
        }
        return null;
    }
}
