/*
 * Carves a sloping, bent tunnel from a raised bank down into an existing low cave pocket in the
 * chunk. place finds a cave floor near the chunk's middle and asks plan for a layout in up to four
 * directions. It writes the first layout that passes the camp check and the carver reservation.
 * plan builds the whole tunnel as columns and rejects it outright if any column fails, so a
 * partial tunnel is never written.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class SiftCaveEntranceFeature implements Feature {
	public static final MapCodec<SiftCaveEntranceFeature> CODEC = MapCodec.unit(SiftCaveEntranceFeature::new);
	@Override public MapCodec<SiftCaveEntranceFeature> codec() { return CODEC; }

	@Override
	public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
		// Three calls in four return false here with nothing written.
		if (random.nextInt(4) != 0) return false;
		SiftWorldgenBounds bounds = SiftWorldgenBounds.aroundWithNeighbourMargin(origin);
		// Clearing the low four bits snaps origin to its chunk corner, so cave points come from
		// offsets 4..11, the middle 8x8 of the chunk.
		int minX = origin.getX() & ~15, minZ = origin.getZ() & ~15;
		for (int i = 0; i < 20; i++) {
			int x = minX + 4 + random.nextInt(8), z = minZ + 4 + random.nextInt(8);
			int caveFloor = caveFloor(level, x, z);
			if (caveFloor == Integer.MIN_VALUE) continue;
			// Quarter turns are tried starting from a random one; (first + angle & 3) wraps, e.g.
			// first 3 and angle 2 give turn 1, which is 90 degrees.
			int first = random.nextInt(4);
			for (int angle = 0; angle < 4; angle++) {
				List<Column> plan = plan(level, bounds, x, caveFloor, z, (first + angle & 3) * Math.PI / 2.0);
				if (plan == null) continue;
				int left = plan.stream().mapToInt(Column::x).min().orElseThrow();
				int right = plan.stream().mapToInt(Column::x).max().orElseThrow();
				int near = plan.stream().mapToInt(Column::z).min().orElseThrow();
				int far = plan.stream().mapToInt(Column::z).max().orElseThrow();
				int top = Math.max(caveFloor + 24, plan.stream().mapToInt(Column::roof).max().orElseThrow());
				// The box spans 8 below the cave floor to 24 above it or the tunnel's highest roof,
				// whichever is higher. The footprint is reserved only once the camp check passes,
				// and nothing is written if either check fails.
				if (SiftCampProtection.intersects(level, new BoundingBox(left, caveFloor - 8, near, right, top, far))
						|| !SiftFeaturePlacementGuard.tryReserveCarver(left, near, right, far)) continue;
				for (Column column : plan) {
					// Each column's span, from three below its floor to two above its roof, is
					// registered with SiftTerrainFeatureMemory before any block changes.
					SiftTerrainFeatureMemory.excludeRibs(column.x(), column.z(), column.floor() - 3, column.roof() + 2);
					SiftTerrainFeatureMemory.protectTerrain(column.x(), column.z(), column.floor() - 3, column.roof() + 2);
					// Non-ground gaps between the supporting block and the floor become siftslate,
					// so the walkway is solid; everything above the floor up to the roof is then
					// cleared to air.
					for (int y = foundation(level, column) + 1; y <= column.floor(); y++) {
						BlockPos pos = new BlockPos(column.x(), y, column.z());
						if (!SiftLandmarkTerrain.isGround(level.getBlockState(pos))) level.setBlock(pos, ModBlocks.SIFTSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
					for (int y = column.floor() + 1; y <= column.roof(); y++) level.setBlock(new BlockPos(column.x(), y, column.z()), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans from y 32 down to 14 for the first ground block with three empty blocks above it and
	 * ground again 4 to 12 above it. Integer.MIN_VALUE means no such floor, and place moves on to
	 * its next try.
	 */
	private static int caveFloor(WorldGenLevel level, int x, int z) {
		for (int y = 32; y >= 14; y--) {
			BlockPos floor = new BlockPos(x, y, z);
			if (SiftLandmarkTerrain.isGround(level.getBlockState(floor))
					&& level.isEmptyBlock(floor.above()) && level.isEmptyBlock(floor.above(2)) && level.isEmptyBlock(floor.above(3))) {
				for (int ceiling = 4; ceiling <= 12; ceiling++) if (SiftLandmarkTerrain.isGround(level.getBlockState(floor.above(ceiling)))) return y;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * The route runs from a start point 16 blocks out along the angle back to the cave point, and
	 * the floor slopes down along it; null rejects the angle.
	 */
	private static List<Column> plan(WorldGenLevel level, SiftWorldgenBounds bounds, int x, int caveY, int z, double angle) {
		double dx = Math.cos(angle), dz = Math.sin(angle);
		int startX = x + (int) Math.round(dx * 16.0), startZ = z + (int) Math.round(dz * 16.0);
		SiftStrataSupportShape.Terrain terrain = SiftStrataSupportFeature.terrainView(level, bounds);
		if (!bounds.contains(startX, startZ)) return null;
		int startY = SiftIchorRavineShape.findBasalBank(terrain, startX, startZ);
		// The start bank must sit at y 49..80 and at least 12 above the cave floor.
		if (startY < 49 || startY > 80 || startY - caveY < 12) return null;
		List<BlockPos> route = new ArrayList<>();
		int previousX = startX, previousZ = startZ;
		route.add(new BlockPos(previousX, 0, previousZ));
		for (int sample = 1; sample <= 64; sample++) {
			// The bend is zero at both ends and peaks at t = 0.5: with angle 0, sample 32 targets
			// (x + 8, z + 18) and sample 64 lands on the cave point.
			double t = sample / 64.0, bend = Math.sin(t * Math.PI) * 18.0;
			int nextX = x + (int) Math.round(dx * 16.0 * (1.0 - t) - dz * bend), nextZ = z + (int) Math.round(dz * 16.0 * (1.0 - t) + dx * bend);
			// Moves are split into single-block steps, x first then z, so consecutive route
			// entries differ by one block.
			while (previousX != nextX) {
				previousX += Integer.signum(nextX - previousX);
				route.add(new BlockPos(previousX, 0, previousZ));
			}
			while (previousZ != nextZ) {
				previousZ += Integer.signum(nextZ - previousZ);
				route.add(new BlockPos(previousX, 0, previousZ));
			}
		}
		// The floor may drop at most one block per step: a 40-block drop needs at least 41
		// entries.
		if (startY - caveY > route.size() - 1) return null;
		Map<Long, Column> columns = new LinkedHashMap<>();
		for (int index = 0; index < route.size(); index++) {
			double t = index / (double) (route.size() - 1);
			// With startY 60, caveY 20 and 70 entries, index 35 gets 60 + round(-40 * 35 / 69) =
			// 40.
			int floor = startY + (int) Math.round((caveY - startY) * t);
			BlockPos center = route.get(index);
			// The first six entries, the mouth, use radius 2.6 (squared offset up to 6); the rest
			// use 1.8, the centre and its eight neighbours. The centre and its orthogonal
			// neighbours get a roof 4 up, other cells 3. Overlapping stamps keep the lowest floor
			// and highest roof.
			double radius = index < 6 ? 2.6 : 1.8;
			for (int ox = -3; ox <= 3; ox++) for (int oz = -3; oz <= 3; oz++) {
				if (ox * ox + oz * oz > radius * radius) continue;
				int px = center.getX() + ox, pz = center.getZ() + oz, roof = floor + (ox * ox + oz * oz < 2 ? 4 : 3);
				long key = BlockPos.asLong(px, 0, pz);
				Column existing = columns.get(key);
				columns.put(key, existing == null ? new Column(px, pz, floor, roof) : new Column(px, pz, Math.min(floor, existing.floor()), Math.max(roof, existing.roof())));
			}
		}
		for (Column column : columns.values()) {
			if (!bounds.contains(column.x(), column.z()) || SiftFeaturePlacementGuard.intersectsPortal(new BlockPos(column.x(), 0, column.z()), 2)
					|| foundation(level, column) == Integer.MIN_VALUE) {
				return null;
			}
			for (int y = foundation(level, column) + 1; y <= column.roof(); y++) {
				BlockPos pos = new BlockPos(column.x(), y, column.z());
				if (!level.ensureCanWrite(pos) || !SiftLandmarkTerrain.canReplace(level.getBlockState(pos))
						|| SiftTerrainFeatureMemory.isSupport(column.x(), y, column.z())) return null;
			}
		}
		return new ArrayList<>(columns.values());
	}

	/**
	 * Returns the first ground block within six below the floor, or Integer.MIN_VALUE; plan
	 * rejects columns with none.
	 */
	private static int foundation(WorldGenLevel level, Column column) {
		for (int y = column.floor() - 1; y >= column.floor() - 6; y--) {
			if (SiftLandmarkTerrain.isGround(level.getBlockState(new BlockPos(column.x(), y, column.z())))) return y;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * floor is the walkway's top block; roof is the highest block carved to air.
	 */
	private record Column(int x, int z, int floor, int roof) {}
}
