/*
 * Rewrites the rock of one chunk so each block matches its biome, its height against the surface,
 * and whether it borders open space. Each column is scanned top-down between clamped limits,
 * skipping whole sections without rock and any block that is protected or not rock. Corrupted
 * biomes get CorruptedSiftStone, rock above the surface is turned to siftslate forms, and the
 * three cave biomes pick floor, wall-band or interior blocks. The state read at y + 1 is cached in
 * above to spare a read in the exposure test. Returns true if any block changed.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class SiftCaveGeologyFeature implements Feature {
	public static final MapCodec<SiftCaveGeologyFeature> CODEC = MapCodec.unit(SiftCaveGeologyFeature::new);
	@Override public MapCodec<SiftCaveGeologyFeature> codec() { return CODEC; }

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		int minX = origin.getX() & ~15, minZ = origin.getZ() & ~15;
		// Y is clamped to at least 5, at most 240, and three below the world top; bands holds one
		// entry per y in [minY, maxY).
		int minY = Math.max(5, level.getMinY()), maxY = Math.min(240, level.getMaxY() - 3);
		SiftBlockSampler blocks = new SiftBlockSampler(level, minX, minZ);
		ChunkAccess chunk = blocks.chunk();
		LevelChunkSection[] sections = chunk.getSections();
		boolean[] rockSections = new boolean[sections.length];
		for (int index = 0; index < sections.length; index++) {
			// Sections holding only air, or none of the blocks isRock accepts, are marked for
			// skipping; blocks are still tested one by one in the marked sections.
			rockSections[index] = !sections[index].hasOnlyAir() && sections[index].maybeHas(SiftCaveGeologyFeature::isRock);
		}

		SiftBiomeSampler biomes = new SiftBiomeSampler(level, minX, minZ, minY, maxY);
		SiftCaveLayers layers = new SiftCaveLayers(level.getSeed());
		SiftGrimGrowthPattern growth = new SiftGrimGrowthPattern(level.getSeed());
		SiftCampProtection camp = SiftCampProtection.around(level, minX, minZ, minX + 15, minZ + 15);
		boolean changed = false;
		int[] bands = new int[maxY - minY];
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (int x = minX; x < minX + 16; x++) {
			for (int z = minZ; z < minZ + 16; z++) {
				layers.fillColumn(x, z, minY, bands);
				int surface = SiftCaveHabitat.surfaceRockBottom(level, x, z);
				boolean coralSurface = TheSiftDimension.isGrimSurfaceBiome(SiftCaveHabitat.surfaceBiome(level, x, z));
				BlockState above = null;

				// Sections holding no rock are skipped whole; crossing one resets the block-above context.
				for (int y = maxY - 1; y >= minY; y--) {
					if (!rockSections[chunk.getSectionIndex(y)]) {
						// Snapping y to its section base and letting the loop decrement jumps to
						// the top of the section below: y 100 becomes 96, then 95.
						y &= ~15;
						above = null;
						continue;
					}
					pos.set(x, y, z);
					BlockState source = blocks.get(pos), previousAbove = above;
					// above is set before the skip checks, so the block below sees y + 1 even when
					// this block is skipped.
					above = source;
					if (camp.contains(pos) || source.isAir() || !isRock(source)
							|| SiftTerrainFeatureMemory.isProtectedTerrain(x, y, z)
							|| SiftFeaturePlacementGuard.protectsPortalTerrain(pos)) continue;
					Holder<Biome> biome = biomes.get(pos);
					// In corrupted biomes only siftslate and soulshale are swapped for
					// position-seeded CorruptedSiftStone; other rock there stays.
					if ((source.is(ModBlocks.SIFTSLATE) || source.is(ModBlocks.SOULSHALE)) && biome.is(TheSiftDimension.CORRUPTED_SIFT)) {
						BlockState rock = CorruptedSiftStone.at(pos, level.getSeed());
						if (!source.equals(rock) && level.ensureCanWrite(pos)) {
							level.setBlock(pos, rock, Block.UPDATE_CLIENTS);
							// After any write the cache is cleared, so the block below re-reads y
							// + 1 through the sampler instead of using the state from before the
							// write.
							above = null;
							changed = true;
						}
						continue;
					}
					// At or above the surface bottom, grim surface biomes are left alone;
					// elsewhere soulshale ores become siftslate ores and soulshale or its growth
					// becomes siftslate.
					if (y >= surface) {
						if (coralSurface) continue;
						Block rock = siftslateOre(source);
						if (rock == null && (source.is(ModBlocks.SOULSHALE) || source.is(ModBlocks.SOULSHALE_GROWTH))) rock = ModBlocks.SIFTSLATE;
						if (rock != null && level.ensureCanWrite(pos)) {
							level.setBlock(pos, rock.defaultBlockState(), Block.UPDATE_CLIENTS);
							above = null;
							changed = true;
						}
						continue;
					}

					boolean grim = biome.is(TheSiftDimension.SOULSHALE_CAVES), lush = biome.is(TheSiftDimension.OVERGROWN_CAVES);
					// Below the surface only the three cave biomes are touched, and grim caves
					// keep their rubble.
					if (!grim && !lush && !biome.is(TheSiftDimension.SIFTSLATE_CAVES)) continue;
					if (grim && source.is(ModBlocks.SIFT_RUBBLE)) continue;
					int band = bands[y - minY];
					boolean exposed = clear(previousAbove != null ? previousAbove : blocks.get(x, y + 1, z));
					Block target;
					if (exposed) {
						if (grim) {
							boolean spaghetti = SiftCaveHabitat.spaghettiFloor(level, pos);
							boolean soil = SiftCaveHabitat.plantFloor(level, pos);
							boolean green = spaghetti ? growth.spaghettiGrowth(x, z) : growth.grows(x, z);
							// Grim floors take the first match: growth on a spaghetti floor where
							// soil and the spaghetti pattern agree, dry sculk where soil and the
							// dry pattern agree, growth on green soil, else bare soulshale.
							target = soil && spaghetti && green ? ModBlocks.SOULSHALE_GROWTH
								: soil && growth.dry(x, z, spaghetti) ? ModBlocks.DRY_HEALTHY_SCULK
								: soil && green ? ModBlocks.SOULSHALE_GROWTH : ModBlocks.SOULSHALE;
						} else if (lush) {
							boolean grow = SiftCaveHabitat.broadFloor(level, pos);
							// Broad lush floors grow dry or plain growth by the layer pattern;
							// narrow ones revert growth to its base block and soulshale to
							// siftslate, and null leaves anything else as it is.
							if (grow) target = layers.dryFloor(x, z) ? ModBlocks.DRY_HEALTHY_SCULK_GROWTH : ModBlocks.SIFTSLATE_GROWTH;
							else target = source.is(ModBlocks.SIFTSLATE_GROWTH) ? ModBlocks.SIFTSLATE
								: source.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH) ? ModBlocks.DRY_HEALTHY_SCULK
								: source.is(ModBlocks.SOULSHALE) ? ModBlocks.SIFTSLATE : null;
						} else {
							target = source.is(ModBlocks.SOULSHALE) ? ModBlocks.SIFTSLATE : null;
						}
					} else if (band != 0 && exposedWall(blocks, pos)) {
						target = grim ? ModBlocks.COBBLED_SIFTSLATE : lush ? ModBlocks.DRY_HEALTHY_SCULK : ModBlocks.SOULSHALE;
					} else {
						// Interior rock: grim caves make soulshale, overgrown caves make the four
						// listed blocks siftslate, and siftslate caves change nothing.
						target = grim ? ModBlocks.SOULSHALE : lush && (source.is(ModBlocks.SIFTSLATE)
							|| source.is(ModBlocks.SOULSHALE) || source.is(ModBlocks.SIFTSLATE_GROWTH)
							|| source.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)) ? ModBlocks.SIFTSLATE : null;
					}

					// Siftslate ores turn into their soulshale pair only where the target is
					// soulshale or its growth, and are otherwise left unchanged; soulshale ores
					// are never rewritten below the surface.
					Block ore = grimOre(source);
					if (ore != null) {
						if (target != ModBlocks.SOULSHALE && target != ModBlocks.SOULSHALE_GROWTH) continue;
						target = ore;
					} else if (isGrimOre(source)) continue;
					// A block is written only when a target exists, differs from the current block
					// and the position is writable.
					if (target != null && !source.is(target) && level.ensureCanWrite(pos)) {
						level.setBlock(pos, target.defaultBlockState(), Block.UPDATE_CLIENTS);
						above = null;
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	private static boolean exposedWall(SiftBlockSampler blocks, BlockPos pos) {
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			if (clear(blocks.get(pos.getX() + direction.getStepX(), pos.getY(), pos.getZ() + direction.getStepZ()))) return true;
		}
		return false;
	}

	/**
	 * Clear means not ground, holding no fluid and replaceable; it decides both floor exposure and
	 * wall exposure.
	 */
	private static boolean clear(BlockState state) { return !SiftLandmarkTerrain.isGround(state) && state.getFluidState().isEmpty() && SiftLandmarkTerrain.canReplace(state); }

	/**
	 * The blocks this feature may rewrite; the same test drives the section prefilter.
	 */
	private static boolean isRock(BlockState state) {
		return state.is(ModBlocks.SIFTSLATE) || state.is(ModBlocks.SOULSHALE) || state.is(ModBlocks.SOULSHALE_GROWTH) || state.is(ModBlocks.COBBLED_SIFTSLATE)
			|| state.is(ModBlocks.SIFTSLATE_GROWTH) || state.is(ModBlocks.SIFT_RUBBLE) || state.is(ModBlocks.HEALTHY_SCULK)
			|| state.is(ModBlocks.DRY_HEALTHY_SCULK) || state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH) || grimOre(state) != null || isGrimOre(state);
	}

	/**
	 * siftslateOre and grimOre are inverse maps over the same five ore pairs; null means the block
	 * is not an ore of the source family.
	 */
	private static Block siftslateOre(BlockState state) {
		if (state.is(ModBlocks.SOULSHALE_COAL_ORE)) return ModBlocks.SIFTSLATE_COAL_ORE;
		if (state.is(ModBlocks.SOULSHALE_DIAMOND_ORE)) return ModBlocks.SIFTSLATE_DIAMOND_ORE;
		if (state.is(ModBlocks.SOULSHALE_EMERALD_ORE)) return ModBlocks.SIFTSLATE_EMERALD_ORE;
		if (state.is(ModBlocks.SOULSHALE_CHAROITE_ORE)) return ModBlocks.SIFTSLATE_CHAROITE_ORE;
		if (state.is(ModBlocks.SOULSHALE_SIFTITE_ORE)) return ModBlocks.SIFTSLATE_SIFTITE_ORE;
		return null;
	}

	private static Block grimOre(BlockState state) {
		if (state.is(ModBlocks.SIFTSLATE_COAL_ORE)) return ModBlocks.SOULSHALE_COAL_ORE;
		if (state.is(ModBlocks.SIFTSLATE_DIAMOND_ORE)) return ModBlocks.SOULSHALE_DIAMOND_ORE;
		if (state.is(ModBlocks.SIFTSLATE_EMERALD_ORE)) return ModBlocks.SOULSHALE_EMERALD_ORE;
		if (state.is(ModBlocks.SIFTSLATE_CHAROITE_ORE)) return ModBlocks.SOULSHALE_CHAROITE_ORE;
		if (state.is(ModBlocks.SIFTSLATE_SIFTITE_ORE)) return ModBlocks.SOULSHALE_SIFTITE_ORE;
		return null;
	}

	private static boolean isGrimOre(BlockState state) {
		return state.is(ModBlocks.SOULSHALE_COAL_ORE) || state.is(ModBlocks.SOULSHALE_DIAMOND_ORE)
			|| state.is(ModBlocks.SOULSHALE_EMERALD_ORE) || state.is(ModBlocks.SOULSHALE_CHAROITE_ORE)
			|| state.is(ModBlocks.SOULSHALE_SIFTITE_ORE);
	}
}
