// Stand-in for Minecraft's BlockPredicate: a test of a position in a generating level.
package net.minecraft.world.level.levelgen.blockpredicates;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;

public interface BlockPredicate {
    /**
     * Uses the level's isEmptyBlock here. Minecraft's constant matches only the plain air block.
     */
    BlockPredicate ONLY_IN_AIR_PREDICATE = (level, pos) -> level.isEmptyBlock(pos);

    boolean test(WorldGenLevel level, BlockPos pos);

    static BlockPredicate allOf(BlockPredicate... predicates) {
        return (level, pos) -> List.of(predicates).stream().allMatch(p -> p.test(level, pos));
    }

    static BlockPredicate matchesBlocks(BlockPos offset, List<Block> blocks) {
        return (level, pos) -> blocks.contains(level.getBlockState(pos.offset(offset.getX(), offset.getY(), offset.getZ())).getBlock());
    }
}
