/*
 * Extends the lowest logs of a willow template straight down to solid ground so the trunk does not
 * float. plan walks down at most 16 blocks under each bottom-layer log and returns the open
 * positions to fill, or null if any column hits fluid, a block with collision that is not sturdy
 * ground, the edge of bounds or build height, or no ground at all. place then writes a log at
 * every planned position without checking again, so it should only receive a list that plan
 * returned.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

final class WillowTrunkGrounding {
    private WillowTrunkGrounding() {}

    static List<BlockPos> plan(WorldGenLevel level, SiftWorldgenBounds bounds, List<StructureTemplate.StructureBlockInfo> logs) {
        // With an empty log list baseY falls back to 0, the loop does nothing and an empty list is
        // returned.
        int baseY = logs.stream().mapToInt(info -> info.pos().getY()).min().orElse(0);
        List<BlockPos> extensions = new ArrayList<>();
        for (StructureTemplate.StructureBlockInfo info : logs) {
            if (info.pos().getY() != baseY) continue;
            boolean grounded = false;
            for (int depth = 1; depth <= 16; depth++) {
                BlockPos pos = info.pos().below(depth);
                if (!bounds.contains(pos) || !level.isInsideBuildHeight(pos) || !level.ensureCanWrite(pos)) return null;
                BlockState state = level.getBlockState(pos);
                if (!state.getFluidState().isEmpty()) return null;
                // Logs and leaves never count as ground; such a block still has collision, so the
                // next check returns null.
                if (state.isFaceSturdy(level, pos, Direction.UP) && !state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES)) {
                    grounded = true;
                    break;
                }
                if (!state.getCollisionShape(level, pos).isEmpty()) return null;
                // For example, a log at y 64 over air at 63 and 62 and sturdy ground at 61 adds 63
                // and 62, then stops.
                extensions.add(pos);
            }
            if (!grounded) return null;
        }
        return extensions;
    }

    static int place(WorldGenLevel level, List<BlockPos> extensions, Block log) {
        for (BlockPos pos : extensions) level.setBlock(pos, log.defaultBlockState(), Block.UPDATE_CLIENTS);
        return extensions.size();
    }
}
