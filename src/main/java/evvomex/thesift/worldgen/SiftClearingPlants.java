/*
 * Splits the lush floors into 14-block height bands. Within each band it scatters fronds, chard
 * and stalks in patches that land only on that band's floors, then runs the surface decorator on
 * every floor with a factor of 1.0.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vegetation for lush cave floors: frond bushes, chard and stalks in patches,
 * then the surface decorator on every floor, grouped by height layer.
 */
final class SiftClearingPlants {
	private SiftClearingPlants() {
	}

	static boolean decorate(WorldGenLevel level, RandomSource random, List<BlockPos> floors) {
		final Map<Integer, List<BlockPos>> layers = new TreeMap<>();
		for (final BlockPos floor : floors) {
			// A band exists only once a floor is added to it, so no band list is empty and nextInt
			// in patches never gets zero.
			layers.computeIfAbsent(Math.floorDiv(floor.getY(), 14), ignored -> new ArrayList<>()).add(floor);
		}
		boolean changed = false;
		for (final List<BlockPos> layer : layers.values()) {
			// Keying by packed position lets each patch cell be matched against the band's floors
			// with one lookup.
			final Map<Long, BlockPos> ground = new HashMap<>();
			for (final BlockPos floor : layer) {
				ground.put(floor.asLong(), floor);
			}
			// Order counts: fronds claim cells first, and chard and stalks skip any cell already
			// filled.
			changed |= patches(level, random, layer, ground, ModBlocks.OVERGROWN_FRONDS, 8, 48);
			changed |= patches(level, random, layer, ground, ModBlocks.OVERGROWN_CHARD, 5, 34);
			changed |= patches(level, random, layer, ground, ModBlocks.OVERGROWN_STALKS, 3, 26);
			for (final BlockPos floor : layer) {
				changed |= SiftSurfaceDecorator.decorate(level, random, floor, 1.0F);
			}
		}
		return changed;
	}

	/** Scattered patches of one plant around random anchors, only on known floors. */
	private static boolean patches(WorldGenLevel level, RandomSource random, List<BlockPos> candidates,
			Map<Long, BlockPos> ground, Block plant,
			int count, int attempts) {
		boolean changed = false;
		for (int batch = 0; batch < count; batch++) {
			final BlockPos anchor = candidates.get(random.nextInt(candidates.size()));
			for (int attempt = 0; attempt < attempts; attempt++) {
				// The difference of two nextInt(5) draws gives an offset of -4..4 weighted toward
				// 0, and y shifts by -1..1. For example, draws of 4 and 1 put x three past the
				// anchor.
				final int x = anchor.getX() + random.nextInt(5) - random.nextInt(5);
				final int z = anchor.getZ() + random.nextInt(5) - random.nextInt(5);
				final int y = anchor.getY() + random.nextInt(2) - random.nextInt(2);
				final BlockPos floor = ground.get(BlockPos.asLong(x, y, z));
				if (floor == null) {
					continue;
				}
				final BlockPos pos = floor.above();
				final BlockState state = plant.defaultBlockState();
				if (!level.isEmptyBlock(pos) || !level.ensureCanWrite(pos) || !state.canSurvive(level, pos)) {
					continue;
				}
				level.setBlock(pos, state, Block.UPDATE_CLIENTS);
				changed = true;
			}
		}
		return changed;
	}
}
