/*
 * Places nothing itself: place hands the level and chunk origin to
 * SiftIchorTerracesFeature.fillRavines and returns its result.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Finisher for ravines; delegates to SiftIchorTerracesFeature.fillRavines().
 */
public final class SiftIchorRavineFinishFeature implements Feature {
	/**
	 * The feature has no configuration, so a unit codec serializes to nothing and decodes to a
	 * fresh instance.
	 */
	public static final MapCodec<SiftIchorRavineFinishFeature> CODEC = MapCodec.unit(SiftIchorRavineFinishFeature::new);

	@Override
	public MapCodec<SiftIchorRavineFinishFeature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random,
						 BlockPos origin) {
		// The success flag comes straight from fillRavines.
		return SiftIchorTerracesFeature.fillRavines(level, origin);
	}
}
