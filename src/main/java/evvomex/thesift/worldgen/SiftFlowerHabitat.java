/*
 * Keeps the Sift's flower records in SiftLandmarkTracker, keyed by the soil block under each
 * flower. Records come from generation through the public record, and from survey, which scans
 * each loaded Sift chunk once; survey also creates ichor cauldron block entities in any server
 * chunk. flowerAt reads the records back and returns the block of the closest tracked kind around
 * a soil position.
 */
package evvomex.thesift.worldgen;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Tracks flower positions in the Sift through the {@link SiftLandmarkTracker}
 * and answers which tracked flower lies nearest a given spot.
 */
public final class SiftFlowerHabitat {
	private SiftFlowerHabitat() {
	}

	/**
	 * In flowerAt the order of this list matters, because on equal distances the kind listed
	 * earlier wins.
	 */
	private static final SiftLandmarkTracker.Kind[] KINDS = {
			SiftLandmarkTracker.Kind.FLOWER_BLUE_SAUCER,
			SiftLandmarkTracker.Kind.FLOWER_GREEN_SAUCER,
			SiftLandmarkTracker.Kind.FLOWER_SUNBURST,
			SiftLandmarkTracker.Kind.FLOWER_WHISPERBLOOM,
			SiftLandmarkTracker.Kind.FLOWER_TORCHFLOWER,
			SiftLandmarkTracker.Kind.FLOWER_PITCHERFLOWER,
			SiftLandmarkTracker.Kind.FLOWER_WILDFLOWERS
	};

	private static Block block(SiftLandmarkTracker.Kind kind) {
		return switch (kind) {
			case FLOWER_BLUE_SAUCER -> ModBlocks.BLUE_SAUCER_BLOOM;
			case FLOWER_GREEN_SAUCER -> ModBlocks.GREEN_SAUCER_BLOOM;
			case FLOWER_SUNBURST -> ModBlocks.SUNBURST_PLANT;
			case FLOWER_WHISPERBLOOM -> ModBlocks.WHISPERBLOOM;
			case FLOWER_TORCHFLOWER -> Blocks.TORCHFLOWER;
			case FLOWER_PITCHERFLOWER -> Blocks.PITCHER_CROP;
			case FLOWER_WILDFLOWERS -> Blocks.WILDFLOWERS;
			// Kinds outside KINDS map to air, and isFlower and record only ask about KINDS.
			default -> Blocks.AIR;
		};
	}

	/** Whether the state is one of the tracked flower blocks. */
	public static boolean isFlower(BlockState state) {
		for (SiftLandmarkTracker.Kind kind : KINDS) {
			if (state.is(block(kind))) {
				return true;
			}
		}
		return false;
	}

	/** Records a flower placed during generation, in the Sift only. */
	public static void record(WorldGenLevel level, BlockPos pos, BlockState state) {
		if (level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY))
			record(pos, state);
	}

	private static void record(BlockPos pos, BlockState state) {
		// Upper halves of double plants are skipped, so a tall flower is recorded once, from its
		// lower half.
		if (state.hasProperty(DoublePlantBlock.HALF)
				&& state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER) {
			return;
		}
		for (SiftLandmarkTracker.Kind kind : KINDS) {
			if (state.is(block(kind))) {
				// Storing pos.below() records the soil block, which is the position flowerAt is
				// asked about.
				SiftLandmarkTracker.record(kind, pos.below());
				return;
			}
		}
	}

	/**
	 * The tracked flower nearest the soil within a small volume around it;
	 * {@code null} outside the Sift or when none is near.
	 */
	public static Block flowerAt(ServerLevel level, BlockPos soil) {
		if (!level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
			return null;
		}
		// The tracker is initialized with the server before it is queried.
		SiftLandmarkTracker.initialize(level.getServer());
		Block best = null;
		double bestDist = Double.POSITIVE_INFINITY;
		for (SiftLandmarkTracker.Kind kind : KINDS) {
			BlockPos nearest = SiftLandmarkTracker.nearestInVolume(kind, soil, 2, 1);
			if (nearest == null) {
				continue;
			}
			double dist = nearest.distSqr(soil);
			// The strict less-than keeps the earlier kind when two distances tie.
			if (dist < bestDist) {
				bestDist = dist;
				best = block(kind);
			}
		}
		return best;
	}

	/**
	 * Creates ichor cauldron block entities in a loaded chunk and, once per
	 * chunk in the Sift, records its flowers.
	 */
	public static void survey(LevelChunk chunk) {
		// Cauldron entities are created in every server level, while flowers are handled only in
		// the Sift.
		if (!(chunk.getLevel() instanceof ServerLevel level)) {
			return;
		}
		boolean sift = level.dimension().equals(TheSiftDimension.LEVEL_KEY);
		if (sift) {
			SiftLandmarkTracker.initialize(level.getServer());
		}
		// The chunk's minimum corner at y 0 is its key in the surveyed-chunk records.
		final BlockPos mark = new BlockPos(chunk.getPos().getMinBlockX(), 0, chunk.getPos().getMinBlockZ());
		final boolean flowers = sift && !SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.FLOWER_SURVEYED_CHUNK, mark);

		LevelChunkSection[] sections = chunk.getSections();
		for (int index = 0; index < sections.length; index++) {
			var section = sections[index];
			// maybeHas checks the section's palette, so a section that cannot hold a wanted state
			// is skipped without visiting its 4096 blocks.
			if (!section.maybeHas(state -> state.is(ModBlocks.ICHOR_CAULDRON)
					|| (flowers && isFlower(state)))) {
				continue;
			}
			// The section index becomes a world height through its section Y: section Y -4 starts
			// at y -64.
			final int y = chunk.getSectionYFromSectionIndex(index) * 16;
			for (int x = 0; x < 16; x++) {
				for (int z = 0; z < 16; z++) {
					for (int py = 0; py < 16; py++) {
						BlockState state = section.getBlockState(x, py, z);
						if (state.is(ModBlocks.ICHOR_CAULDRON) || (flowers && isFlower(state))) {
							BlockPos pos = new BlockPos(mark.getX() + x, y + py, mark.getZ() + z);
							if (state.is(ModBlocks.ICHOR_CAULDRON)) {
								// IMMEDIATE has the chunk create the cauldron's block entity now
								// if it is missing.
								chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
							} else {
								record(pos, state);
							}
						}
					}
				}
			}
		}
		// The chunk is marked only after the scan. Later loads then skip flower recording but
		// still create cauldron entities.
		if (flowers) {
			SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.FLOWER_SURVEYED_CHUNK, mark);
		}
	}

}
