/*
 * Keeps a per-chunk cache of soil floors and uses per-thread state to limit the dimension's plant
 * features to those floors. Natural placement is bracketed by beginNatural and endNatural. restore
 * instead replays the plant features over chosen floors, and during that replay permitsWrite and
 * replayHeight constrain what the features may do. tick drives one shared repair job at a time: it
 * finds an unrepaired abandoned main portal near a player, scans the ground around it a slice per
 * call, then replays one deck per call until done. FLOORS is only touched inside synchronized
 * methods.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.FeaturePlacer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class SiftPortalVegetation {
	/**
	 * Floor cache keyed by chunkKey. The map's insertion order lets register evict the chunk that
	 * was first seen longest ago.
	 */
	private static final Map<Long, Set<BlockPos>> FLOORS = new LinkedHashMap<>();
	/**
	 * The single portal repair in progress, or null. tick runs it to completion before searching
	 * for another, and clear drops it.
	 */
	private static Repair repair;

	// Packs chunk coordinates into a single map key.
	private static long chunkKey(int x, int z) {
		// x fills the upper 32 bits and z is masked into the lower 32, so a negative z can't
		// sign-extend over x; e.g. x 1, z -1 gives 0x00000001FFFFFFFF.
		return ((long) x << 32) ^ (z & 0xffffffffL);
	}
	/**
	 * True on this thread while a plant feature is being placed; allowsFloor refuses every
	 * position unless it is set.
	 */
	private static final ThreadLocal<Boolean> PLANTS = new ThreadLocal<>();
	/**
	 * Floor set of the deck being replayed on this thread. When non-null it replaces the global
	 * cache in allowsFloor and turns on the checks in permitsWrite.
	 */
	private static final ThreadLocal<Set<BlockPos>> REPLAY = new ThreadLocal<>();
	/**
	 * Per column (packed with y 0), one above the highest replay floor in that column; read by
	 * replayHeight.
	 */
	private static final ThreadLocal<Map<Long, Integer>> HEIGHTS = new ThreadLocal<>();
	/**
	 * Chunk column x and z plus an 8-block vertical band from floorDiv, so y -1 is band -1 and y 0
	 * to 7 is band 0.
	 */
	private record Deck(int x, int z, int y) {}

	private SiftPortalVegetation() {
	}

	public static boolean soil(BlockState state) {
		return state.is(ModBlocks.SIFTSLATE) || state.is(ModBlocks.SOULSHALE)
			|| state.is(ModBlocks.CORAL_SOIL) || state.is(ModBlocks.SIFTSLATE_GROWTH)
			|| state.is(ModBlocks.SOULSHALE_GROWTH) || state.is(ModBlocks.CORAL_GROWTH)
			|| state.is(ModBlocks.BRIGHT_CORAL_GROWTH) || state.is(ModBlocks.HEALTHY_SCULK)
			|| state.is(ModBlocks.DRY_HEALTHY_SCULK) || state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)
			|| state.is(ModBlocks.HEALTHY_SCULK_CARTILAGE) || state.is(ModBlocks.HEALTHY_SCULK_PORES)
			|| state.is(ModBlocks.ICHOR_SNOW_BLOCK);
	}

	/**
	 * Adding to an existing bucket doesn't move it in the eviction order, so eviction follows when
	 * a chunk was first registered.
	 */
	public static synchronized void register(BlockPos floor) {
		FLOORS.computeIfAbsent(chunkKey(floor.getX() >> 4, floor.getZ() >> 4),
			k -> new HashSet<>()).add(floor.immutable());
		// Evict the oldest chunk buckets once the cache grows too large.
		while (FLOORS.size() > 4096) {
			FLOORS.remove(FLOORS.keySet().iterator().next());
		}
	}

	public static synchronized void clear() {
		FLOORS.clear();
		repair = null;
	}

	private static synchronized boolean containsFloor(BlockPos pos) {
		var bucket = FLOORS.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
		return bucket != null && bucket.contains(pos);
	}

	/**
	 * Returns cached floors with x in [origin.x - margin, origin.x + width + margin), z likewise
	 * with length, and y from origin.y - 3 to origin.y + 22. Chunks come from shifting the range
	 * ends: origin x 100, width 10, margin 4 covers x 96 to 113, chunk columns 6 and 7.
	 */
	public static synchronized List<BlockPos> around(BlockPos origin, int width, int length, int margin) {
		var result = new ArrayList<BlockPos>();
		for (int x = (origin.getX() - margin) >> 4; x <= (origin.getX() + width + margin) >> 4; x++) {
			for (int z = (origin.getZ() - margin) >> 4; z <= (origin.getZ() + length + margin) >> 4; z++) {
				var bucket = FLOORS.get(chunkKey(x, z));
				if (bucket == null) {
					continue;
				}
				for (var p : bucket) {
					if (p.getX() >= origin.getX() - margin && p.getX() < origin.getX() + width + margin
						&& p.getZ() >= origin.getZ() - margin && p.getZ() < origin.getZ() + length + margin
						&& p.getY() >= origin.getY() - 3 && p.getY() < origin.getY() + 23) {
						result.add(p);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Prefix matches cover feature families with numbered or named variants; the rest must match
	 * exactly.
	 */
	private static boolean plants(String path) {
		return path.startsWith("overgrown_fronds") || path.startsWith("overgrown_chard")
			|| path.startsWith("overgrown_stalks") || path.startsWith("siftslate_stalks")
			|| path.startsWith("healthy_sculk_sprouts") || path.startsWith("dry_healthy_sculk_sprouts")
			|| path.equals("coral_vegetation")
			|| path.equals("cave_vegetation") || path.equals("organic_desert_finish")
			|| path.equals("siftslate_plant_patch") || path.equals("sniffer_plant_patch")
			|| path.startsWith("sift_flower_patch") || path.equals("saucer_bloom_patch");
	}

	/**
	 * Sets PLANTS only for a the_sift plant feature and returns the prior value. The caller must
	 * hand that value to endNatural after placement so nested placements unwind correctly.
	 */
	public static Boolean beginNatural(PlacedFeature feature, WorldGenLevel level) {
		var old = PLANTS.get();
		var id = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE).getKey(feature);
		if (id != null && id.getNamespace().equals("the_sift")
			&& plants(id.getPath())) {
			PLANTS.set(true);
		}
		return old;
	}

	/**
	 * A null prior value means the flag was unset, so the entry is removed rather than stored as
	 * null.
	 */
	public static void endNatural(Boolean old) {
		if (old == null) {
			PLANTS.remove();
		} else {
			PLANTS.set(old);
		}
	}

	/**
	 * Needs PLANTS set and pos to be a known floor: the replay deck during a replay, otherwise the
	 * global cache.
	 */
	public static boolean allowsFloor(BlockPos pos) {
		return Boolean.TRUE.equals(PLANTS.get()) && (REPLAY.get() != null
			? REPLAY.get().contains(pos) : containsFloor(pos));
	}

	public static boolean allowsPlant(BlockPos pos) {
		return allowsFloor(pos.below()) || allowsFloor(pos.below(2));
	}

	/**
	 * Null outside a replay. During one, returns the column's stored height, or 0 for a column
	 * without deck floors; deck floors at (5,64,9) and (5,66,9) give 67.
	 */
	public static Integer replayHeight(int x, int z) {
		return HEIGHTS.get() == null ? null : HEIGHTS.get()
			.getOrDefault(BlockPos.asLong(x, 0, z), 0);
	}

	public static boolean permitsWrite(BlockGetter level, BlockPos pos, BlockState state) {
		var replay = REPLAY.get();
		if (replay == null) {
			return true;
		}
		var current = level.getBlockState(pos);
		// On a deck floor only soil may replace soil, e.g. slate turning into its growth variant.
		if (replay.contains(pos)) {
			return soil(current) && soil(state);
		}
		// Elsewhere only a plant-like block may go into air one or two above a floor: not air, no
		// fluid, no block entity, no collision shape.
		return allowsPlant(pos) && current.isAir() && !state.isAir()
			&& state.getFluidState().isEmpty() && !state.hasBlockEntity()
			&& state.getCollisionShape(level, pos).isEmpty();
	}

	public static void restore(WorldGenLevel level, Collection<BlockPos> positions) {
		restore(level, positions, false);
	}

	static void restoreBare(WorldGenLevel level, Collection<BlockPos> positions) {
		restore(level, positions, true);
	}

	/**
	 * Keeps loaded soil positions whose block above is passable and fluid-free, registers them,
	 * then replays plant features deck by deck. The caller's thread-local values are saved and put
	 * back in finally, even if a feature throws.
	 */
	private static void restore(WorldGenLevel level,
		Collection<BlockPos> positions, boolean skipVegetatedDecks) {
		var floors = new HashSet<BlockPos>();
		for (var p : positions) {
			if (level.hasChunkAt(p) && soil(level.getBlockState(p))
				&& level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
				&& level.getBlockState(p.above()).getFluidState().isEmpty()) {
				floors.add(p.immutable());
				register(p);
			}
		}
		// With no qualifying floor, the thread-local state is left untouched.
		if (floors.isEmpty()) {
			return;
		}
		var old = REPLAY.get();
		var oldPlants = PLANTS.get();
		var oldHeights = HEIGHTS.get();
		// Replay writes pass through allowsFloor, which needs PLANTS.
		PLANTS.set(true);
		try {
			// Group floors into decks per chunk column and 8-block vertical band.
			var decks = new TreeMap<Deck, List<BlockPos>>(
				Comparator.comparingInt(Deck::x).thenComparingInt(Deck::z)
					.thenComparingInt(Deck::y));
			// The TreeMap comparator processes decks in x, z, band order, whatever order the
			// HashSet yields.
			for (var p : floors) {
				decks.computeIfAbsent(new Deck(p.getX() >> 4, p.getZ() >> 4,
					Math.floorDiv(p.getY(), 8)), ignored -> new ArrayList<>()).add(p);
			}
			for (var deck : decks.values()) {
				// In bare mode a deck is skipped if any floor already has a non-air block above
				// it.
				if (skipVegetatedDecks && deck.stream()
					.anyMatch(pos -> !level.getBlockState(pos.above()).isAir())) {
					continue;
				}
				REPLAY.set(new HashSet<>(deck));
				var heights = new HashMap<Long, Integer>();
				for (var p : deck) {
					heights.merge(BlockPos.asLong(p.getX(), 0, p.getZ()), p.getY() + 1, Math::max);
				}
				HEIGHTS.set(heights);
				// Sorting by packed long fixes the first floor, and with it the biome, origin and
				// seed, regardless of set order.
				deck.sort(Comparator.comparingLong(BlockPos::asLong));
				var first = deck.get(0);
				var biome = SiftCaveHabitat.biome(level, first);
				// Chunk's low-x, low-z corner at the first floor's y: x 37 becomes 32, x -5
				// becomes -16.
				var origin = new BlockPos(first.getX() & ~15, first.getY(), first.getZ() & ~15);
				// Seed depends only on the world seed and origin, so a deck replays the same way
				// every time.
				var random = RandomSource.create(level.getSeed()
					^ origin.asLong() ^ 0x504f5254464c4f52L);
				var generator = level.getLevel().getChunkSource().getGenerator();
				// Organic desert decks go to their own placer with the floor list. Other biomes
				// re-run each of their the_sift plant features in step order at the origin.
				if (TheSiftDimension.isOrganicDesert(biome)) {
					OrganicDesertVegetation.place(level, generator, random, deck);
				} else {
					var features = level.registryAccess()
						.lookupOrThrow(Registries.PLACED_FEATURE);
					for (var step : biome.value().getGenerationSettings().features()) {
						for (var feature : step) {
							var placed = feature.value();
							var id = features.getKey(placed);
							if (id != null && id.getNamespace().equals("the_sift")
								&& plants(id.getPath())) {
								new FeaturePlacer(level, generator)
									.placeWithBiomeCheck(placed, random, origin);
							}
						}
					}
				}
			}
		} finally {
			if (old == null) {
				REPLAY.remove();
			} else {
				REPLAY.set(old);
			}
			if (oldHeights == null) {
				HEIGHTS.remove();
			} else {
				HEIGHTS.set(oldHeights);
			}
			endNatural(oldPlants);
		}
	}

	/**
	 * With a repair active, each call either drops it when a chunk around the center isn't loaded
	 * (nothing is recorded, so it can be found again) or advances it a step, recording the portal
	 * once inspect finishes.
	 */
	public static void tick(MinecraftServer server) {
		var level = server.getLevel(TheSiftDimension.LEVEL_KEY);
		if (level == null) {
			return;
		}
		if (repair != null) {
			if (!ready(level, repair.center)) {
				repair = null;
				return;
			}
			if (repair.inspect(level)) {
				SiftLandmarkTracker.record(
					SiftLandmarkTracker.Kind.PORTAL_VEGETATION_REPAIRED, repair.center);
				repair = null;
			}
			return;
		}
		if (level.getGameTime() % 100 != 0) {
			return;
		}
		for (var player : level.players()) {
			if (!player.isAlive() || player.isSpectator()) {
				continue;
			}
			// The first portal not yet repaired and with loaded surroundings starts a repair; at
			// most one per search.
			for (var center : SiftLandmarkTracker.near(
				SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL,
				player.blockPosition(), 64)) {
				if (!SiftLandmarkTracker.hasRecorded(
					SiftLandmarkTracker.Kind.PORTAL_VEGETATION_REPAIRED, center)
					&& ready(level, center)) {
					repair = new Repair(center);
					return;
				}
			}
		}
	}

	/**
	 * getChunkNow doesn't load chunks, so this only checks that every chunk covering center - 23
	 * to center + 22 on x and z is present, the span Repair scans.
	 */
	private static boolean ready(ServerLevel level, BlockPos center) {
		for (int x = (center.getX() - 23) >> 4; x <= (center.getX() + 22) >> 4; x++) {
			for (int z = (center.getZ() - 23) >> 4; z <= (center.getZ() + 22) >> 4; z++) {
				if (level.getChunkSource().getChunkNow(x, z) == null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Incremental scan for one portal: cursor is the next box index, and soil is grouped into
	 * decks in scan order.
	 */
	private static final class Repair {
		final BlockPos center;
		final Map<Deck, List<BlockPos>> floors = new LinkedHashMap<>();
		int cursor;

		Repair(BlockPos center) {
			this.center = center.immutable();
		}

		boolean inspect(ServerLevel level) {
			// 1024 blocks per call means the 42320-block box takes 42 calls before any deck is
			// restored.
			int budget = 1024;
			// Scans a 46x20x46 box around the center, a limited number of blocks per call.
			while (cursor < 46 * 46 * 20 && budget-- > 0) {
				int i = cursor++;
				// Decodes as x = i / 920 - 23 (920 is 46 * 20), y = i % 20 above center, z = i /
				// 20 % 46 - 23; i 941 gives offset (-22, 1, -22).
				var pos = center.offset(i / 920 - 23, i % 20, i / 20 % 46 - 23);
				// All soil is kept; restore later drops blocks without open space above.
				if (soil(level.getBlockState(pos))) {
					floors.computeIfAbsent(new Deck(pos.getX() >> 4, pos.getZ() >> 4,
						Math.floorDiv(pos.getY(), 8)), k -> new ArrayList<>()).add(pos);
				}
			}
			if (cursor < 46 * 46 * 20) {
				return false;
			}
			// Restores one deck per call once the scan is done.
			var iterator = floors.values().iterator();
			if (iterator.hasNext()) {
				SiftPortalVegetation.restoreBare(level, iterator.next());
				iterator.remove();
			}
			// True once every deck is restored, or straight after the scan if no soil was found.
			return floors.isEmpty();
		}
	}
}
