// Stand-in for Minecraft's ProtoChunk: a chunk still being generated, with its status, its saved entities and its structure starts and references; its blocks are the level's.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ProtoChunk extends ChunkAccess {
    private ChunkStatus status = ChunkStatus.EMPTY;
    private final List<CompoundTag> entities = new ArrayList<>();
    private Map<Structure, StructureStart> starts = new HashMap<>();
    private Map<Structure, LongSet> references = new HashMap<>();

    /** The stand-in's chunks are views of a server level, so the height accessor must be one. */
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor level, PalettedContainerFactory palettes, BlendingData blending) {
        super((ServerLevel) level, pos, ((ServerLevel) level).structureManager(), blending);
    }

    @Override public ChunkStatus getPersistedStatus() { return status; }
    public void setPersistedStatus(ChunkStatus status) { this.status = status; }
    public List<CompoundTag> getEntities() { return entities; }
    public Map<Structure, StructureStart> getAllStarts() { return starts; }
    public void setAllStarts(Map<Structure, StructureStart> starts) { this.starts = starts; }
    public Map<Structure, LongSet> getAllReferences() { return references; }
    public void setAllReferences(Map<Structure, LongSet> references) { this.references = references; }
}
