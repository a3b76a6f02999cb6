// Stand-in for Minecraft's LevelChunk: a view of one column of a level, in 16-block sections.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final int minSection;
    private final int sectionCount;

    public LevelChunk(Level level, ChunkPos pos, int minY, int height) {
        this.level = level;
        this.pos = pos;
        this.minSection = Math.floorDiv(minY, 16);
        this.sectionCount = height / 16;
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public int getSectionYFromSectionIndex(int index) { return minSection + index; }
    public BlockState getBlockState(BlockPos at) { return level.getBlockState(at); }

    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = new LevelChunkSection(level, new BlockPos(pos.getMinBlockX(), getSectionYFromSectionIndex(i) * 16, pos.getMinBlockZ()));
        }
        return sections;
    }

    public BlockEntity getBlockEntity(BlockPos at, EntityCreationType creation) {
        BlockEntity entity = level.getBlockEntity(at);
        BlockState state = level.getBlockState(at);
        if (entity == null && creation == EntityCreationType.IMMEDIATE && state.getBlock() instanceof EntityBlock block) {
            entity = block.newBlockEntity(at, state);
            if (entity != null) level.blockEntities.put(at, entity);
        }
        return entity;
    }

    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }
}
