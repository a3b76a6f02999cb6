// Stand-in for Minecraft's LevelChunk: a loaded column of a level; its block entities are made on demand.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos, StructureManager structures) { super(level, pos, structures); }

    public Level getLevel() { return level; }

    /** The game finishes loading the chunk here; the stand-in has nothing of its own to do. */
    public void runPostLoad() {}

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
