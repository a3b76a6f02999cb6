package evvomex.thesift.worldgen;

/**
 * Growth coverage pattern: growths join into branching paths, sparse oval
 * pockets add regional deposits, and a spaghetti field gives coverage a broad
 * connected body.
 */
public final class SiftGrimGrowthPattern {
	private final long seed;

	public SiftGrimGrowthPattern(long seed) {
		// Mixing a constant into the seed gives this pattern its own noise and cell rolls for a
		// given world seed.
		this.seed = seed ^ 0x16e9ba541d32L;
	}

	/** A surface growth pattern: either a path or a pocket. */
	public boolean grows(int x, int z) {
		return path(x, z) || pocket(x, z);
	}

	/**
	 * A branching corridor. Two low-frequency noise fields warp the plane,
	 * then random cell centres draw a path by testing the difference between
	 * the first and second nearest centres, so corridors join and split
	 * instead of growing as isolated circular patches.
	 */
	public boolean path(int x, int z) {
		double wx = x
				+ 3.2 * SiftTerrainShapeNoise.noise(seed + 17L, x * 0.8 + z * 0.6, 26.0);
		double wz = z
				+ 3.2 * SiftTerrainShapeNoise.noise(seed + 29L, z * 0.8 - x * 0.6, 26.0);

		// Cells are 32 blocks wide. Each centre falls 6 to 26 blocks into its own cell, and the
		// first and second nearest are taken from the 3x3 cells around the warped point.
		int cx = (int) Math.floor(wx / 32.0);
		int cz = (int) Math.floor(wz / 32.0);
		double first = Double.POSITIVE_INFINITY;
		double second = Double.POSITIVE_INFINITY;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				long salt = seed + (cx + dx) * -7046029254386353131L + (cz + dz) * 7146057691288625177L;
				double px = (cx + dx) * 32 + 6 + 20.0 * SiftTerrainShapeNoise.unit(salt + 41L);
				double pz = (cz + dz) * 32 + 6 + 20.0 * SiftTerrainShapeNoise.unit(salt + 53L);
				double distance = Math.hypot(wx - px, wz - pz);
				if (distance < first) {
					second = first;
					first = distance;
				} else if (distance < second) {
					second = distance;
				}
			}
		}
		// Points almost equally far from their two nearest centres lie on a cell boundary, so
		// these edges form connected, branching corridors about 3 blocks wide.
		return second - first < 2.9;
	}

	/**
	 * A sparse deposit: each 32-block cell may hold one oval pocket.
	 */
	public boolean pocket(int x, int z) {
		int cx = Math.floorDiv(x, 32);
		int cz = Math.floorDiv(z, 32);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				long salt = seed ^ (cx + dx) * 1906678578L ^ (cz + dz) * 324508639L;
				// A cell whose roll is below .40 holds no pocket.
				if (SiftTerrainShapeNoise.unit(salt + 61L) < .40) continue;
				double px = (cx + dx) * 32 + 5 + 22.0 * SiftTerrainShapeNoise.unit(salt + 73L);
				double pz = (cz + dz) * 32 + 5 + 22.0 * SiftTerrainShapeNoise.unit(salt + 89L);
				// Radii run 4.5 to 7.5. Centres sit 5 to 27 blocks into the cell, so a pocket can
				// reach into neighbouring cells; that is why all 3x3 cells are tested.
				double rx = 4.5 + 3.0 * SiftTerrainShapeNoise.unit(salt + 101L);
				double rz = 4.5 + 3.0 * SiftTerrainShapeNoise.unit(salt + 127L);
				if (Math.pow((x - px) / rx, 2) + Math.pow((z - pz) / rz, 2) < 1) return true;
			}
		}
		return false;
	}

	/**
	 * Interference of rotated noise fields creates long sinuous ribbons.
	 */
	public boolean spaghettiGrowth(int x, int z) {
		double field = SiftTerrainShapeNoise.noise(seed + 191L, x * .8 + z * .6, 28.0)
				+ SiftTerrainShapeNoise.noise(seed + 211L, z * .8 - x * .6, 28.0)
				+ .35 * SiftTerrainShapeNoise.noise(seed + 229L, x + z * .35, 11.0);
		return field > 0.0;
	}

	/**
	 * Dried biomass: thin veins outside the spaghetti regions, plus rare oval
	 * patches on a 48-block grid.
	 */
	public boolean dry(int x, int z, boolean spaghetti) {
		long drySeed = seed ^ 0x6277a5431L;
		// Veins appear only when the caller asks for spaghetti and this column lies outside the
		// spaghetti body.
		if (spaghetti && !spaghettiGrowth(x, z)) {
			double bend = 4.0 * SiftTerrainShapeNoise.noise(drySeed + 17L, z, 24.0);
			double field = SiftTerrainShapeNoise.noise(drySeed + 31L, x + bend + z * .28, 14.0);
			// Veins are the thin band where the bent field is near zero.
			if (Math.abs(field) < .16) return true;
		}
		int cx = Math.floorDiv(x, 48);
		int cz = Math.floorDiv(z, 48);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				long salt = drySeed ^ (cx + dx) * 1906678578L ^ (cz + dz) * 324508639L;
				// Only rolls of .74 or more place a patch, which keeps dry patches rarer than
				// pockets.
				if (SiftTerrainShapeNoise.unit(salt + 61L) < .74) continue;
				double px = (cx + dx) * 48 + 8 + 32.0 * SiftTerrainShapeNoise.unit(salt + 73L);
				double pz = (cz + dz) * 48 + 8 + 32.0 * SiftTerrainShapeNoise.unit(salt + 89L);
				double rx = 4.0 + 3.0 * SiftTerrainShapeNoise.unit(salt + 101L);
				double rz = 4.0 + 3.0 * SiftTerrainShapeNoise.unit(salt + 127L);
				if (Math.pow((x - px) / rx, 2) + Math.pow((z - pz) / rz, 2) < 1) return true;
			}
		}
		return false;
	}
}
