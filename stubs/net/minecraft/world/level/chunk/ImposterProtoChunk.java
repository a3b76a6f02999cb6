// Stand-in for Minecraft's ImposterProtoChunk: a finished chunk handed round where a proto chunk is expected.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ImposterProtoChunk extends ProtoChunk {
    private final LevelChunk wrapped;

    public ImposterProtoChunk(LevelChunk wrapped) {
        super(wrapped.getPos(), UpgradeData.EMPTY, wrapped.getLevel(), null, wrapped.getBlendingData());
        this.wrapped = wrapped;
    }

    public LevelChunk getWrapped() { return wrapped; }
    @Override public ChunkStatus getPersistedStatus() { return wrapped.getPersistedStatus(); }
}
