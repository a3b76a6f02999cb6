package evvomex.thesift.worldgen;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** The surface sculk blobs: one per 256-block cell, around a seeded centre. */
public final class SiftSurfaceSculkRegionFeature {
    private static final int CELL = 256;
    private static final int RADIUS = 60;

    private SiftSurfaceSculkRegionFeature() {}

    /** The seeded blob centre of the position's cell, at the position's height. */
    public static BlockPos residentCenter(long seed, BlockPos pos) {
        int cellX = Math.floorDiv(pos.getX(), CELL), cellZ = Math.floorDiv(pos.getZ(), CELL);
        RandomSource random = RandomSource.create(seed ^ (cellX * 341873128712L + cellZ * 132897987541L));
        int margin = RADIUS;
        return new BlockPos(cellX * CELL + margin + random.nextInt(CELL - 2 * margin), pos.getY(),
                cellZ * CELL + margin + random.nextInt(CELL - 2 * margin));
    }

    /** The positions the blob around the centre covers: those within 60 blocks across. */
    public static Predicate<BlockPos> blobShape(long seed, BlockPos center) {
        return pos -> {
            double dx = pos.getX() - center.getX(), dz = pos.getZ() - center.getZ();
            return dx * dx + dz * dz <= RADIUS * RADIUS;
        };
    }
}
