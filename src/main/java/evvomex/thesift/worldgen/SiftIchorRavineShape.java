package evvomex.thesift.worldgen;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;

/** Parallel ravine bands crossing the world at a seed-chosen angle. */
public final class SiftIchorRavineShape {
	public static final int MAX_WIDTH = 12;
	public static final int WATER_Y = 44;
	public static final double MAX_RADIUS = 5.0;
	private static final double SPACING = 96.0;
	private final long seed;
	private final double cosine, sine;

	public SiftIchorRavineShape(long seed) {
		this.seed = seed ^ 0x32a4b57e819cf60dL;
		// The angle spans half a turn, because each band runs both ways along its axis.
		double angle = SiftTerrainShapeNoise.unit(this.seed) * Math.PI;
		cosine = Math.cos(angle); sine = Math.sin(angle);
	}

	public record Cut(double distance, double radius, int bedY, double depth) {
		public Cut(double distance, double radius, int bedY) { this(distance, radius, bedY, 1.0); }
		public int floorY(int bankY) {
			if (distance >= radius) return bankY;
			// In the inner 68% of the radius the full depth applies, and it tapers to the bank at
			// the edge. For example, distance/radius .84 gives wall .5, which keeps about .43 of
			// the depth.
			double wall = Math.max(0.0, (distance / radius - .68) / .32);
			return bankY - (int) Math.floor((bankY - bedY) * depth * (1.0 - Math.pow(wall, 0.8)));
		}
	}

	/**
	 * Finds the closest ravine cut at a column, or null if none. The ravine axis is
	 * rotated by a seed-chosen angle; each band of SPACING width across that axis may
	 * hold one winding ravine, which fades in and out along its length.
	 */
	public Cut sample(int x, int z) { return sample(x, z, false); }
	/** Same as sample, but each ravine is widened by a 1.5-block lining. */
	public Cut sampleWithLining(int x, int z) { return sample(x, z, true); }
	private Cut sample(int x, int z, boolean lining) {
		double across = x * cosine + z * sine;
		double along = -x * sine + z * cosine;
		long band = (long) Math.floor(across / SPACING);
		Cut best = null;
		// Adjacent bands are also tested, and the nearest cut wins.
		for (long b = band - 1; b <= band + 1; b++) {
			long bandSeed = SiftTerrainShapeNoise.hash(seed + b * -7046029254386353131L);
			double activity = SiftTerrainShapeNoise.noise(bandSeed ^ 0x6375da1L, along, 160.0);
			// Occurrence rises from 0 at activity -.55 to 1 at -.25; activity -.40 gives .5.
			double occurență = Math.max(0.0, Math.min(1.0, (activity + .55) / .30));
			if (occurență <= 0.0) continue;
			double centre = b * SPACING + SPACING / 2 + (SiftTerrainShapeNoise.unit(bandSeed) - .5) * 28
					+ 11.0 * SiftTerrainShapeNoise.noise(bandSeed, along, 64.0)
					+ 3.0 * SiftTerrainShapeNoise.noise(bandSeed ^ 0x63d817L, along, 24.0);
			double radius = occurență * Math.min(MAX_RADIUS, 4.2 + .4 * SiftTerrainShapeNoise.noise(bandSeed ^ 0x312dc1L, along, 24.0)
					+ .25 * SiftTerrainShapeNoise.noise(bandSeed ^ 0x792e1L, along, 8.0));
			double distance = Math.abs(across - centre);
			// The lining widens only the hit test. Cut keeps the plain radius, so floorY returns
			// bankY inside the lining.
			if (distance >= radius + (lining ? 1.5 : 0.0) || (best != null && distance >= best.distance())) continue;
			int bed = WATER_Y - 5 + (int) Math.round(1.6 * SiftTerrainShapeNoise.noise(bandSeed ^ 0x158d3L, along, 24.0)
					+ .8 * SiftTerrainShapeNoise.noise(bandSeed ^ 0x25ef3L, along, 7.0)
					+ .8 * SiftTerrainShapeNoise.noise(bandSeed ^ 0x814d1L, across, 4.0));
			// Depth is a smoothstep of occurrence: .5 stays .5, and .25 becomes about .16.
			best = new Cut(distance, radius, bed, occurență * occurență * (3 - 2 * occurență));
		}
		return best;
	}

	/** Bank lookup that caches per-column bank heights across calls. */
	public static final class BankSampler {
		private final SiftStrataSupportShape.Terrain terrain;
		private final Long2IntOpenHashMap banks = new Long2IntOpenHashMap();

		public BankSampler(SiftStrataSupportShape.Terrain terrain) {
			this.terrain = terrain;
		}

		public int find(int x, int z) {
			return SiftIchorRavineShape.findBasalBank(terrain, x, z, banks);
		}
	}

	/**
	 * Finds the bank height at a column, or the median of nearby banks if the column has
	 * none of its own; Integer.MIN_VALUE if no usable bank exists.
	 */
	public static int findBasalBank(SiftStrataSupportShape.Terrain terrain, int x, int z) {
		return findBasalBank(terrain, x, z, null);
	}

	private static int existingBank(SiftStrataSupportShape.Terrain terrain, int x, int z, Long2IntOpenHashMap banks) {
		if (banks == null) return existingBank(terrain, x, z);
		// x fills the high 32 bits and z the low 32. The mask keeps a negative z from
		// sign-extending over x.
		long key = ((long) x << 32) ^ (z & 0xffffffffL);
		// MAX_VALUE means the column is not cached yet. existingBank returns either a y in 32..80
		// or MIN_VALUE, never MAX_VALUE.
		var cached = banks.getOrDefault(key, Integer.MAX_VALUE);
		if (cached != Integer.MAX_VALUE) return cached;
		var bank = existingBank(terrain, x, z);
		banks.put(key, bank);
		return bank;
	}

	private static int findBasalBank(SiftStrataSupportShape.Terrain terrain, int x, int z, Long2IntOpenHashMap banks) {
		var current = existingBank(terrain, x, z, banks);
		// Only banks at 49 (WATER_Y + 5) or higher count.
		if (current >= 49) return current;
		// 6 distances in 4 directions give at most 24 samples.
		int[] samples = new int[24]; int count = 0;
		for (int i : new int[] {2, 4, 6, 8, 10, 12})
			for (int[] d : new int[][]{{i, 0}, {-i, 0}, {0, i}, {0, -i}})
				if (terrain.canSample(x + d[0], z + d[1])) {
					int bank = existingBank(terrain, x + d[0], z + d[1], banks);
					if (bank >= 49) samples[count++] = bank;
				}
		if (count < 3) return Integer.MIN_VALUE;
		Arrays.sort(samples, 0, count);
		// With an even count this takes the upper middle sample.
		int median = samples[count / 2];
		// Reject the column if protected rock lies at or below the median bank, or the space above it is not clear.
		for (int y = 32; y <= median; y++) if (terrain.protectedRock(x, y, z)) return Integer.MIN_VALUE;
		for (int y = median; y <= median + 3; y++) if (!terrain.air(x, y, z)) return Integer.MIN_VALUE;
		return median;
	}

	private static int existingBank(SiftStrataSupportShape.Terrain terrain, int x, int z) {
		// The scan runs bottom-up and returns the lowest y with three solid blocks ending at y and
		// three air blocks above.
		for (int y = 32; y <= 80; y++) {
			if (!terrain.ground(x, y, z) || !terrain.ground(x, y - 1, z)
					|| !terrain.ground(x, y - 2, z)) continue;
			boolean clear = true;
			for (int up = 1; up <= 3; up++) if (!terrain.air(x, y + up, z)) { clear = false; break; }
			if (!clear) continue;
			// Protected rock up to 40 blocks below the ground stack rejects the whole column.
			for (int below = y - 3; below >= Math.max(32, y - 40); below--) if (terrain.protectedRock(x, below, z)) return Integer.MIN_VALUE;
			return y;
		}
		return Integer.MIN_VALUE;
	}
}
