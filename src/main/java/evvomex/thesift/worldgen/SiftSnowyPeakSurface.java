/*
 * Refuses sculk near the rock top of ichor snowy peaks columns, unless the position counts as
 * underground.
 */
package evvomex.thesift.worldgen;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

public final class SiftSnowyPeakSurface {
	private SiftSnowyPeakSurface() {
	}

	public static boolean rejectsSculk(WorldGenLevel level, BlockPos pos) {
		int top = SiftCaveHabitat.rockTop(level, pos.getX(), pos.getZ());
		// Rock top 80: y 67 is allowed outright, y 68 goes on to the biome check.
		if (pos.getY() < top - 12) {
			return false;
		}
		return SiftCaveHabitat.surfaceBiome(level, pos.getX(), pos.getZ())
			.is(TheSiftDimension.ICHOR_SNOWY_PEAKS)
			&& !SiftCaveHabitat.underground(level, pos);
	}
}
