/*
 * Collects the positions of blocks matching a predicate inside a cube of half-width radius around
 * origin, looking only at chunks that are already loaded. It walks chunk columns, then their
 * 16-high sections, then the blocks in each section. Sections outside the Y range, all-air
 * sections, and sections whose states cannot match are skipped before any block is read. The whole
 * search returns an empty Optional, with no partial list, once it passes either the block-read
 * budget or the result cap. An unloaded chunk just adds nothing.
 */
package evvomex.thesift.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class LoadedBlockSearch {
    /**
     * Counts every block tested, matching or not; radius 32 spans 65^3 = 274625 positions, more
     * than this budget if every section is scanned.
     */
    public static final int MAX_BLOCK_READS = 131072;
    private static final int MAX_RESULTS = 4096;
    private LoadedBlockSearch() {}

    public static Optional<List<BlockPos>> find(
            final ServerLevel level,
            final BlockPos origin,
            final int radius,
            final Predicate<BlockState> predicate) {
        List<BlockPos> result = new ArrayList<>();
        int reads = 0;
        int minY = Math.max(level.getMinY(), origin.getY() - radius);
        int maxY = Math.min(level.getMaxY() - 1, origin.getY() + radius);
        // The subtraction binds tighter than the shift, so this is (x - radius) >> 4; the
        // arithmetic shift floors negatives, for example -1 >> 4 = -1.
        for (int cx = origin.getX() - radius >> 4; cx <= (origin.getX() + radius) >> 4; cx++) {
            for (int cz = origin.getZ() - radius >> 4; cz <= (origin.getZ() + radius) >> 4; cz++) {
                // getChunkNow does not load or generate chunks; a null result means the column is
                // not loaded and is skipped.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.getSections();
                for (int i = 0; i < sections.length; i++) {
                    // Section i starts 16 blocks per index above the world minimum; with minY -64,
                    // section 4 covers Y 0 to 15.
                    int baseY = level.getMinY() + i * 16;
                    LevelChunkSection section = sections[i];
                    if (baseY > maxY || baseY + 15 < minY
                            || section.hasOnlyAir()
                            || !section.getStates().maybeHas(predicate)) continue;
                    for (int y = Math.max(minY, baseY); y <= Math.min(maxY, baseY + 15); y++) {
                        for (int x = Math.max(origin.getX() - radius, cx << 4); x <= Math.min(origin.getX() + radius, (cx << 4) + 15); x++) {
                            for (int z = Math.max(origin.getZ() - radius, cz << 4); z <= Math.min(origin.getZ() + radius, (cz << 4) + 15); z++) {
                                // Going over the read budget discards everything found so far.
                                if (++reads > MAX_BLOCK_READS) return Optional.empty();
                                // Masking with 15 gives section-local coordinates, and this holds
                                // for negatives too: -1 & 15 = 15.
                                if (predicate.test(section.getBlockState(x & 15, y & 15, z & 15))) {
                                    // A 4097th match makes the search fail rather than be cut
                                    // short.
                                    if (result.size() == MAX_RESULTS) return Optional.empty();
                                    result.add(new BlockPos(x, y, z));
                                }
                            }
                        }
                    }
                }
            }
        }
        return Optional.of(result);
    }
}
