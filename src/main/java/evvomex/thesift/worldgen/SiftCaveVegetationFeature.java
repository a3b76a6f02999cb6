/*
 * Decorates one chunk's caves in the Sift. It scans each of the 256 columns downward between
 * heights 12 and 220 for non-air blocks with two air blocks above, then sorts those floors by
 * biome and block into lush, grim, dry, bush and siftslate lists. Those lists feed the flower
 * clumps, the clearing and siftslate plant decorators, and scattered sculk sprouts placed through
 * plant. Wall vine curtains in overgrown caves come last through wallVines, which runs whatever
 * the earlier steps did. The feature reports success when any step changed a block.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.OvergrownWillowVinesBlock;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Holds no state; the unit codec builds a fresh instance with no configuration.
 */
public final class SiftCaveVegetationFeature implements Feature {
	public static final MapCodec<SiftCaveVegetationFeature> CODEC = MapCodec.unit(SiftCaveVegetationFeature::new);

	@Override
	public MapCodec<SiftCaveVegetationFeature> codec() {
		return CODEC;
	}

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		// Clearing the low four bits rounds down to the chunk's minimum corner, negatives
		// included: x = 37 gives 32 and x = -5 gives -16.
		final int baseX = origin.getX() & ~15;
		final int baseZ = origin.getZ() & ~15;
		final SiftBlockSampler blocks = new SiftBlockSampler(level, baseX, baseZ);
		final int minY = 12;
		final int maxY = 220;
		// Block and biome lookups go through samplers bound to this chunk's corner, and the biome
		// sampler gets the same 12..220 height bounds the scan uses.
		final SiftBiomeSampler biomes = new SiftBiomeSampler(level, baseX, baseZ, minY, maxY);
		final List<BlockPos> lushFloors = new ArrayList<>();
		final List<BlockPos> grimFloors = new ArrayList<>();
		final List<BlockPos> dryFloors = new ArrayList<>();
		final List<BlockPos> bushFloors = new ArrayList<>();
		final List<BlockPos> siftslateFloors = new ArrayList<>();
		boolean placed = false;
		for (int x = baseX; x < baseX + 16; x++) {
			for (int z = baseZ; z < baseZ + 16; z++) {
				final int rockTop = SiftCaveHabitat.rockTop(level, x, z);
				// The scan starts at the lowest of three values: 220, the rock top, and one below
				// the surface rock bottom. A column whose start falls under 12 is skipped.
				final int top = Math.min(maxY, Math.min(rockTop, SiftCaveHabitat.surfaceRockBottom(level, x, z, rockTop) - 1));
				if (top < minY) continue;
				// above trails one block behind state as y falls, so a floor is a non-air block
				// directly under air.
				BlockState above = blocks.get(x, top + 1, z);
				for (int y = top; y >= minY; y--) {
					final BlockState state = blocks.get(x, y, z);
					final boolean floor = above.isAir() && !state.isAir();
					above = state;
					if (!floor) continue;
					final BlockPos pos = new BlockPos(x, y, z);
					// Floors in shelters or near portal terrain stay bare.
					if (SiftTerrainFeatureMemory.isShelter(pos)
							|| SiftFeaturePlacementGuard.protectsPortalTerrain(pos)) continue;
					final Holder<Biome> biome = biomes.get(pos);
					// Siftslate cave floors take their own block set and always leave through
					// continue, so they never reach the lush and grim tests below.
					if (biome.is(TheSiftDimension.SIFTSLATE_CAVES)) {
						if ((state.is(ModBlocks.SIFTSLATE) || state.is(ModBlocks.SIFTSLATE_GROWTH)
								|| state.is(ModBlocks.HEALTHY_SCULK)
								|| state.is(ModBlocks.DRY_HEALTHY_SCULK)
								|| state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH))
								&& blocks.get(x, y + 2, z).isAir()
								&& SiftCaveHabitat.plantFloor(level, pos)) {
							siftslateFloors.add(pos);
							// Dropping y by two, then the loop's own decrement, puts the next
							// tested block three below this floor, with the block two below acting
							// as its above. For example, a floor at 60 is followed by state 57
							// checked under 58.
							y -= 2;
							above = blocks.get(x, y, z);
						}
						continue;
					}
					// DRY_HEALTHY_SCULK_GROWTH appears in both tests, but each test also needs a
					// different biome, so at most one of lush and grim holds.
					final boolean lush = (state.is(ModBlocks.SIFTSLATE_GROWTH)
							|| state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH))
							&& biome.is(TheSiftDimension.OVERGROWN_CAVES);
					final boolean grim = (state.is(ModBlocks.SOULSHALE_GROWTH)
							|| state.is(ModBlocks.SOULSHALE)
							|| state.is(ModBlocks.DRY_HEALTHY_SCULK)
							|| state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH))
							&& biome.is(TheSiftDimension.SOULSHALE_CAVES);
					if (!lush && !grim) continue;
					if (!blocks.get(x, y + 2, z).isAir()) continue;
					// Lush floors must pass the broad floor test and grim ones the plant floor
					// test.
					if (!(lush ? SiftCaveHabitat.broadFloor(level, pos) : SiftCaveHabitat.plantFloor(level, pos))) continue;
					if (lush) {
						lushFloors.add(pos);
					} else {
						// Dry sculk goes to the dry list. Every other grim floor gets bushes, and
						// soulshale growth is also listed for whisperbloom clumps and sprouts.
						if (state.is(ModBlocks.DRY_HEALTHY_SCULK) || state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)) {
							dryFloors.add(pos);
						} else {
							bushFloors.add(pos);
							if (state.is(ModBlocks.SOULSHALE_GROWTH)) {
								grimFloors.add(pos);
							}
						}
					}
					y -= 2;
					above = blocks.get(x, y, z);
				}
			}
		}
		// Habitat codes 0 lush, 1 grim, 2 dry, 3 bush select the clump count, spacing and plant
		// block in clumps.
		placed |= clumps(level, random, lushFloors, baseX, baseZ, 0);
		placed |= clumps(level, random, grimFloors, baseX, baseZ, 1);
		placed |= clumps(level, random, dryFloors, baseX, baseZ, 2);
		placed |= clumps(level, random, bushFloors, baseX, baseZ, 3);
		// The clearing plants' patches need empty blocks, so they skip cells the clumps already
		// filled.
		placed |= SiftClearingPlants.decorate(level, random, lushFloors);
		placed |= SiftslateCavePlants.decorate(level, random, siftslateFloors);
		// Each grim floor gets sprouts with chance 0.68 and each dry floor with 0.64. plant
		// refuses filled or unsupportable spots, so clumped flowers keep their cells.
		for (final BlockPos pos : grimFloors) {
			if (random.nextFloat() < 0.68F) {
				placed |= plant(level, pos.above(), ModBlocks.HEALTHY_SCULK_SPROUTS.defaultBlockState());
			}
		}
		for (final BlockPos pos : dryFloors) {
			if (random.nextFloat() < 0.64F) {
				placed |= plant(level, pos.above(), ModBlocks.DRY_HEALTHY_SCULK_SPROUTS.defaultBlockState());
			}
		}
		// wallVines sits before the || so it is called even when placed is already true.
		return wallVines(level, random, baseX, baseZ) || placed;
	}

	/**
	 * Groups floors into 14-block height bands. In each band with at least three floors it places
	 * a rotated sequence of spaced flower patches, one per kind, and it returns whether any patch
	 * set a block.
	 */
	private static boolean clumps(WorldGenLevel level, RandomSource random, List<BlockPos> floors,
			int baseX, int baseZ, int habitat) {
		final Map<Integer, List<BlockPos>> levels = new TreeMap<>();
		for (final BlockPos floor : floors) {
			// Only x and z offsets 3..12 inside the chunk qualify, which keeps anchors at least
			// three blocks from the chunk's edges.
			if (floor.getX() < baseX + 3 || floor.getX() > baseX + 12
					|| floor.getZ() < baseZ + 3 || floor.getZ() > baseZ + 12) continue;
			// floorDiv keeps bands aligned below zero: y 27 falls in band 1, y 28 in band 2 and y
			// -1 in band -1. The TreeMap then visits the bands bottom up.
			levels.computeIfAbsent(Math.floorDiv(floor.getY(), 14), ignored -> new ArrayList<>()).add(floor);
		}
		boolean placed = false;
		for (final List<BlockPos> candidates : levels.values()) {
			if (candidates.size() < 3) continue;
			// A lush band is skipped when the draw exceeds 0.75, about one time in four.
			if (habitat == 0 && random.nextFloat() > 0.75F) continue;
			final List<BlockPos> anchors = new ArrayList<>();
			// Lush bands get one kind, bush bands two or three, and grim and dry bands two.
			final int kinds = habitat == 0 ? 1 : habitat == 3 ? 2 + random.nextInt(2)
					: grimClumpKinds();
			// The random start rotates which kind comes first: with two kinds and first = 1, kind
			// 1 is placed before kind 0.
			final int first = random.nextInt(kinds);
			for (int batch = 0; batch < kinds; batch++) {
				final int clumpKind = (first + batch) % kinds;
				BlockPos anchor = null;
				// Up to 16 draws look for a floor far enough from this band's earlier anchors.
				// Redrawing an earlier anchor gives distance 0, which is refused.
				for (int attempt = 0; attempt < 16 && anchor == null; attempt++) {
					final BlockPos candidate = candidates.get(random.nextInt(candidates.size()));
					boolean spaced = true;
					for (final BlockPos previous : anchors) {
						final int dx = previous.getX() - candidate.getX();
						final int dz = previous.getZ() - candidate.getZ();
						// The squared horizontal distance must reach 16 for bushes and 25
						// otherwise. An offset of 3 by 3 gives 18, which is enough for bushes but
						// too close for flowers.
						if (dx * dx + dz * dz < (habitat == 3 ? 16 : 25)) spaced = false;
					}
					if (spaced) anchor = candidate;
				}
				// When every draw fails, the kind is skipped, so a band can get fewer clumps than
				// kinds.
				if (anchor == null) continue;
				anchors.add(anchor);
				// Bush clumps never take wildflowers.
				final boolean wildflowers = habitat != 3
						&& wildflowerClump(habitat != 0, clumpKind, random);
				// Bushes use GRIM_BUSH and grim and dry clumps use WHISPERBLOOM. Lush clumps pick
				// a saucer bloom, sunburst or whisperbloom with one draw of three.
				final Block plantBlock = habitat == 3
						? ModBlocks.GRIM_BUSH
						: habitat != 0
								? ModBlocks.WHISPERBLOOM
								: switch (random.nextInt(3)) {
									case 0 -> SiftFlowerPatchFeature.saucerBloom(random);
									case 1 -> ModBlocks.SUNBURST_PLANT;
									default -> ModBlocks.WHISPERBLOOM;
								};
				placed |= SiftFlowerPatchFeature.placeCavePatch(
						level, random, anchor, plantBlock, wildflowers) > 0;
			}
			// Half of the lush bands that got this far add one saucer bloom patch without
			// wildflowers. It goes at the first draw at least five blocks from every anchor, and
			// that spot is not added to the anchors.
			if (habitat == 0 && random.nextBoolean()) {
				for (int attempt = 0; attempt < 16; attempt++) {
					final BlockPos candidate = candidates.get(random.nextInt(candidates.size()));
					boolean spaced = true;
					for (final BlockPos previous : anchors) {
						final int dx = previous.getX() - candidate.getX();
						final int dz = previous.getZ() - candidate.getZ();
						if (dx * dx + dz * dz < 25) spaced = false;
					}
					if (!spaced) continue;
					placed |= SiftFlowerPatchFeature.placeCavePatch(
							level, random, candidate, SiftFlowerPatchFeature.saucerBloom(random), false) > 0;
					break;
				}
			}
		}
		return placed;
	}

	/**
	 * Grim and dry bands get a constant two kinds, which with wildflowerClump means at most one
	 * clump without wildflowers and one with.
	 */
	private static int grimClumpKinds() {
		return 2;
	}

	/** Non-lush clumps take wildflowers on the second kind; lush clumps flip a coin. */
	private static boolean wildflowerClump(boolean nonLush, int clumpKind, RandomSource random) {
		return nonLush ? clumpKind == 1 : random.nextBoolean();
	}

	private static boolean plant(WorldGenLevel level, BlockPos pos,
			BlockState state) {
		// Refuses sheltered, occupied, unwritable or unsupportable spots. UPDATE_CLIENTS notifies clients
		// without neighbour updates.
		if (SiftTerrainFeatureMemory.isShelter(pos)
				|| !level.isEmptyBlock(pos) || !level.ensureCanWrite(pos) || !state.canSurvive(level, pos)) return false;
		level.setBlock(pos, state, Block.UPDATE_CLIENTS);
		return true;
	}

	/**
	 * Four times in five, tries to hang two to four willow vine curtains, using up to 28 random
	 * columns. Each column is scanned from its top down to height 18 for an empty overgrown-cave
	 * root beside a sturdy ground wall.
	 */
	private static boolean wallVines(WorldGenLevel level, RandomSource random, int baseX, int baseZ) {
		if (random.nextInt(5) == 0) return false;
		boolean placed = false;
		int curtains = 0;
		final int target = 2 + random.nextInt(3);
		final List<BlockPos> anchors = new ArrayList<>();
		for (int attempt = 0; attempt < 28 && curtains < target; attempt++) {
			// Columns stay within offsets 2..13 of the chunk.
			final int x = baseX + 2 + random.nextInt(12);
			final int z = baseZ + 2 + random.nextInt(12);
			final int top = Math.min(200, Math.min(SiftCaveHabitat.rockTop(level, x, z) + 1,
					SiftCaveHabitat.surfaceRockBottom(level, x, z) - 1));
			boolean placedCurtain = false;
			for (int y = top; y >= 18 && !placedCurtain; y--) {
				final BlockPos root = new BlockPos(x, y, z);
				if (!level.isEmptyBlock(root)
						|| !level.getBiome(root).is(TheSiftDimension.OVERGROWN_CAVES)) continue;
				boolean separated = true;
				for (final BlockPos previous : anchors) {
					// A root less than 8 blocks (squared distance 64) from an earlier curtain's
					// root is refused.
					if (previous.distSqr(root) < 64.0D) separated = false;
				}
				if (!separated) continue;
				// The first horizontal face whose neighbour is ground and sturdy toward the root
				// becomes the wall. The curtain then spreads sideways along the clockwise
				// direction from that face.
				for (final Direction face : Direction.Plane.HORIZONTAL) {
					final BlockPos wall = root.relative(face);
					if (!SiftLandmarkTerrain.isGround(level.getBlockState(wall))
							|| !level.getBlockState(wall).isFaceSturdy(level, wall, face.getOpposite())) continue;
					final Direction across = face.getClockWise();
					// Length is 8..16 and width 3..5. Strands sit at offsets -1 through width - 2,
					// so a width of 3 covers -1, 0 and 1, and each strand drops length minus 0..2
					// blocks.
					final int length = 8 + random.nextInt(9);
					final int width = 3 + random.nextInt(3);
					for (int strand = 0; strand < width; strand++) {
						final BlockPos start = root.relative(across, strand - 1);
						final int strandLength = length - random.nextInt(3);
						for (int down = 0; down < strandLength; down++) {
							final BlockPos pos = start.below(down);
							// A strand stops at its first sheltered, filled, unwritable, non-lush
							// or unsupported cell, so each strand is one unbroken run.
							if (SiftTerrainFeatureMemory.isShelter(pos)
									|| !level.isEmptyBlock(pos) || !level.ensureCanWrite(pos)
									|| !SiftCaveHabitat.lush(level, pos)) break;
							final BlockState state = ModBlocks.OVERGROWN_WILLOW_VINES.defaultBlockState()
									.setValue(VineBlock.getPropertyForFace(face), true);
							if (!state.canSurvive(level, pos)) break;
							level.setBlock(pos, state, Block.UPDATE_CLIENTS);
							if (down > 0) {
								// After a strand's first cell, the vine just above is rewritten
								// through refreshBottomFaces using the newly placed state.
								final BlockPos above = pos.above();
								level.setBlock(above,
										OvergrownWillowVinesBlock.refreshBottomFaces(level.getBlockState(above), state), Block.UPDATE_CLIENTS);
							}
							placed = true;
							placedCurtain = true;
						}
					}
					// One curtain per column: success ends both the face loop and the y scan, and
					// the root joins the spacing list.
					if (placedCurtain) {
						anchors.add(root);
						break;
					}
				}
			}
			if (placedCurtain) curtains++;
		}
		return placed;
	}
}
