/*
 * Finds where an entity can stand in a column. findFeet probes outward from a reference height and
 * asks canStand about each candidate, returning null when the reference chunk is unloaded or
 * nothing fits.
 */
package evvomex.thesift.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

/** Finds positions where an entity can stand on a full block with clear, dry headroom. */
public final class SiftLayeredWalkSurface {
    private SiftLayeredWalkSurface() {
    }

    /**
     * Only the reference position's chunk is checked up front; canStand repeats the check for each
     * candidate. Higher positions are tried before lower at each distance, and range 0 tests only
     * referenceY.
     */
    public static BlockPos findFeet(LevelReader level, int x, int z, int referenceY, int range, int headroom) {
        if (!level.hasChunkAt(new BlockPos(x, referenceY, z))) {
            return null;
        }
        for (int distance = 0; distance <= range; distance++) {
            BlockPos higher = new BlockPos(x, referenceY + distance, z);
            if (canStand(level, higher, headroom)) {
                return higher;
            }
            if (distance > 0) {
                BlockPos lower = new BlockPos(x, referenceY - distance, z);
                if (canStand(level, lower, headroom)) {
                    return lower;
                }
            }
        }
        return null;
    }

    /**
     * The block below the feet must be dry and have a full-block collision shape. Then headroom
     * blocks starting at the feet must hold no fluid and have no collision; headroom 0 skips that
     * part.
     */
    public static boolean canStand(LevelReader level, BlockPos feet, int headroom) {
        if (!level.hasChunkAt(feet)
                || !level.getFluidState(feet.below()).isEmpty()
                || !level.getBlockState(feet.below()).isCollisionShapeFullBlock(level, feet.below())) {
            return false;
        }
        for (int dy = 0; dy < headroom; dy++) {
            BlockPos pos = feet.above(dy);
            if (!level.getFluidState(pos).isEmpty()
                    || !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
