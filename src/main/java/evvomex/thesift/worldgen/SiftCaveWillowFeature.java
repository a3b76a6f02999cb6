/*
 * Tries, in one chunk in four by its random draw, to grow a single overgrown willow. Up to 24
 * random columns in the chunk's inner 12 by 12 area are scanned from their top down to height 16.
 * A root qualifies when it is empty over a lush, broad, unprotected floor and has a clear 5 by 5
 * by 10 space. The first root where OvergrownWillowTreeFeature.placeAt succeeds ends the search,
 * and a failed placement lets the scan go on lower in the same column.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Places an overgrown willow on a broad lush cave floor with clear room above it.
 */
public final class SiftCaveWillowFeature implements Feature {
	public static final MapCodec<SiftCaveWillowFeature> CODEC = MapCodec.unit(SiftCaveWillowFeature::new);

	@Override
	public MapCodec<SiftCaveWillowFeature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		if (random.nextInt(4) != 0) {
			return false;
		}
		// The bounds are computed once and passed to every placeAt attempt.
		final SiftWorldgenBounds bounds = SiftWorldgenBounds.aroundWithNeighbourMargin(origin);
		for (int attempt = 0; attempt < 24; attempt++) {
			final int x = (origin.getX() & ~15) + 2 + random.nextInt(12);
			final int z = (origin.getZ() & ~15) + 2 + random.nextInt(12);
			final int top = Math.min(210, Math.min(SiftCaveHabitat.rockTop(level, x, z) + 1,
					SiftCaveHabitat.surfaceRockBottom(level, x, z) - 1));
			for (int y = top; y >= 16; y--) {
				final BlockPos root = new BlockPos(x, y, z);
				if (level.isEmptyBlock(root)
						&& SiftCaveHabitat.lush(level, root.below())
						&& SiftCaveHabitat.broadFloor(level, root.below())
						&& !SiftTerrainFeatureMemory.isProtectedTerrain(x, y - 1, z)) {
					boolean clear = true;
					// The box spans dx and dz -2..2 and dy 0..9 from the root. The inner break and
					// the clear conditions stop the search at the first filled block.
					for (int dy = 0; dy < 10 && clear; dy++) {
						for (int dx = -2; dx <= 2 && clear; dx++) {
							for (int dz = -2; dz <= 2; dz++) {
								BlockPos pos = root.offset(dx, dy, dz);
								if (!level.isEmptyBlock(pos)) {
									clear = false;
									break;
								}
							}
						}
					}
					if (clear && OvergrownWillowTreeFeature.placeAt(level, random, root, bounds, false)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
