// Stand-in for Minecraft's BlockPredicateFilter: keeps positions that pass the predicate.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;

public final class BlockPredicateFilter {
    private BlockPredicateFilter() {}

    public static PlacementModifier forPredicate(BlockPredicate predicate) {
        return (level, random, pos) -> predicate.test(level, pos) ? Stream.of(pos) : Stream.empty();
    }
}
