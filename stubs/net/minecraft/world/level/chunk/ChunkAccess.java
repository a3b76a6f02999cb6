// Stand-in for Minecraft's ChunkAccess: one column of a level, in 16-block sections, with the structure starts that begin in it and those that reach it, its heightmaps and blending data.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.BlendingData;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    protected final Level level;
    private final ChunkPos pos;
    private final StructureManager structures;
    private final int minSection;
    private final int sectionCount;
    protected final BlendingData blendingData;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private boolean unsaved;

    public ChunkAccess(Level level, ChunkPos pos, StructureManager structures) { this(level, pos, structures, null); }

    protected ChunkAccess(Level level, ChunkPos pos, StructureManager structures, BlendingData blendingData) {
        this.level = level;
        this.pos = pos;
        this.structures = structures;
        this.minSection = Math.floorDiv(level.getMinY(), 16);
        this.sectionCount = (level.getMaxY() - level.getMinY()) / 16;
        this.blendingData = blendingData;
    }

    public ChunkPos getPos() { return pos; }
    public BlockState getBlockState(BlockPos at) { return level.getBlockState(at); }
    /** A loaded view of the level is a finished chunk. */
    public ChunkStatus getPersistedStatus() { return ChunkStatus.FULL; }
    public BlendingData getBlendingData() { return blendingData; }
    public void markUnsaved() { unsaved = true; }
    public boolean isUnsaved() { return unsaved; }

    /** Writes straight into the level's block map, without the level's updates, and gives the block it replaced. */
    public BlockState setBlockState(BlockPos at, BlockState state, int flags) {
        BlockState previous = getBlockState(at);
        level.blocks.put(at.immutable(), state);
        return previous;
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        Set<BlockPos> positions = new LinkedHashSet<>();
        for (BlockPos at : level.blockEntities.keySet()) if (at.getX() >> 4 == pos.x() && at.getZ() >> 4 == pos.z()) positions.add(at);
        return positions;
    }

    /** The level answers the height of the column at the chunk-relative x and z. */
    public int getHeight(Heightmap.Types type, int x, int z) { return level.getHeight(type, pos.getMinBlockX() + (x & 15), pos.getMinBlockZ() + (z & 15)); }
    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) { return heightmaps.computeIfAbsent(type, key -> new Heightmap()); }
    public void setHeightmap(Heightmap.Types type, long[] data) { getOrCreateHeightmapUnprimed(type).setRawData(data); }
    public int getSectionYFromSectionIndex(int index) { return minSection + index; }
    public int getSectionIndex(int y) { return Math.floorDiv(y, 16) - minSection; }

    /**
     * Builds fresh section views over the level's blocks on each call, where the game returns the
     * chunk's own stored sections.
     */
    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = new LevelChunkSection(level, new BlockPos(pos.getMinBlockX(), getSectionYFromSectionIndex(i) * 16, pos.getMinBlockZ()));
        }
        return sections;
    }

    /**
     * Searches the shared structure manager for a valid start whose centre lies in this chunk,
     * instead of reading a map of starts kept by the chunk as the game does.
     */
    public StructureStart getStartForStructure(Structure structure) {
        for (StructureStart start : structures.starts) {
            if (start.getStructure() == structure && start.isValid() && (start.getChunkCenter().getX() >> 4) == pos.x()
                    && (start.getChunkCenter().getZ() >> 4) == pos.z()) return start;
        }
        return null;
    }

    /** The packed chunks of the structure's starts whose boxes reach this chunk. */
    public Set<Long> getReferencesForStructure(Structure structure) {
        Set<Long> references = new LinkedHashSet<>();
        for (StructureStart start : structures.starts) {
            BoundingBox box = start.isValid() && start.getStructure() == structure ? start.getBoundingBox() : null;
            if (box != null && box.maxX() >= pos.getMinBlockX() && box.minX() <= pos.getMinBlockX() + 15
                    && box.maxZ() >= pos.getMinBlockZ() && box.minZ() <= pos.getMinBlockZ() + 15) {
                references.add(ChunkPos.pack(start.getChunkCenter().getX() >> 4, start.getChunkCenter().getZ() >> 4));
            }
        }
        return references;
    }
}
