// Stand-in for Minecraft's SerializableChunkData: a chunk's saved position, status and entity tags, between its save tag and the chunk; its blocks stay in the level.
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class SerializableChunkData {
    private final ChunkPos chunkPos;
    private final ChunkStatus status;
    private final List<CompoundTag> entities;

    private SerializableChunkData(ChunkPos chunkPos, ChunkStatus status, List<CompoundTag> entities) {
        this.chunkPos = chunkPos;
        this.status = status;
        this.entities = entities;
    }

    /** Null when the tag names no position or an unknown status. */
    public static SerializableChunkData parse(LevelHeightAccessor level, PalettedContainerFactory palettes, CompoundTag tag) {
        // The level and palettes are not used here. Minecraft decodes the saved block sections
        // with them.
        if (!tag.contains("xPos") || !tag.contains("zPos")) return null;
        ChunkStatus status;
        try {
            status = ChunkStatus.valueOf(tag.getStringOr("Status", "empty").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
        List<CompoundTag> entities = new ArrayList<>();
        for (Tag entity : tag.getListOrEmpty("entities")) if (entity instanceof CompoundTag compound) entities.add(compound.copy());
        return new SerializableChunkData(new ChunkPos(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0)), status, entities);
    }

    /** A finished chunk comes back as an imposter round the level's chunk; any other as a proto chunk at its saved status. */
    public ProtoChunk read(ServerLevel level, PoiManager poiManager, RegionStorageInfo storage, ChunkPos position) {
        // This finished chunk starts empty rather than being rebuilt from saved sections, and
        // poiManager and storage are not used. Minecraft rebuilds the chunk from the save and
        // checks its points of interest.
        if (status == ChunkStatus.FULL) return new ImposterProtoChunk(new LevelChunk(level, position, level.structureManager()));
        ProtoChunk chunk = new ProtoChunk(position, UpgradeData.EMPTY, level, level.palettedContainerFactory(), null);
        chunk.setPersistedStatus(status);
        for (CompoundTag entity : entities) chunk.getEntities().add(entity.copy());
        return chunk;
    }

    /**
     * Copies only the position, status and proto-chunk entities. Minecraft also captures sections,
     * heightmaps and light.
     */
    public static SerializableChunkData copyOf(ServerLevel level, ChunkAccess chunk) {
        List<CompoundTag> entities = new ArrayList<>();
        if (chunk instanceof ProtoChunk proto) for (CompoundTag entity : proto.getEntities()) entities.add(entity.copy());
        return new SerializableChunkData(chunk.getPos(), chunk.getPersistedStatus(), entities);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x());
        tag.putInt("zPos", chunkPos.z());
        tag.putString("Status", status.name().toLowerCase(Locale.ROOT));
        ListTag list = new ListTag();
        for (CompoundTag entity : entities) list.add(entity.copy());
        tag.put("entities", list);
        return tag;
    }
}
