// Stand-in for Minecraft's LevelChunkSection: reads a 16-block cube of the level.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final BlockPos origin;

    LevelChunkSection(Level level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public BlockState getBlockState(int x, int y, int z) { return level.getBlockState(origin.offset(x, y, z)); }

    public boolean hasOnlyAir() { return !maybeHas(state -> !state.isAir()); }
    public PalettedContainer<BlockState> getStates() { return new PalettedContainer<>(this::maybeHas); }

    /**
     * Answers exactly by scanning all 4096 blocks; the game's palette check may say true for an
     * absent state.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) {
            if (predicate.test(getBlockState(x, y, z))) return true;
        }
        return false;
    }
}
