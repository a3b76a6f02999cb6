package evvomex.thesift.worldgen;

import java.util.function.Predicate;

import com.mojang.serialization.MapCodec;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** The surface sculk blobs: one per 256-block cell, around a seeded centre, each recorded for its residents. */
public final class SiftSurfaceSculkRegionFeature implements Feature {
    public static final MapCodec<SiftSurfaceSculkRegionFeature> CODEC = MapCodec.unit(SiftSurfaceSculkRegionFeature::new);
    private static final int CELL = 256;
    private static final int RADIUS = 60;

    @Override
    public MapCodec<SiftSurfaceSculkRegionFeature> codec() {
        return CODEC;
    }

    /** The seeded blob centre of the position's cell, at the position's height. */
    public static BlockPos residentCenter(long seed, BlockPos pos) {
        int cellX = Math.floorDiv(pos.getX(), CELL), cellZ = Math.floorDiv(pos.getZ(), CELL);
        RandomSource random = RandomSource.create(seed ^ (cellX * 341873128712L + cellZ * 132897987541L));
        int margin = RADIUS;
        return new BlockPos(cellX * CELL + margin + random.nextInt(CELL - 2 * margin), pos.getY(),
                cellZ * CELL + margin + random.nextInt(CELL - 2 * margin));
    }

    /** The blob's outline: 44 blocks from the centre, pushed out up to 60 by noise along the edge. */
    public static Predicate<BlockPos> blobShape(long seed, BlockPos center) {
        return pos -> {
            double dx = pos.getX() - center.getX(), dz = pos.getZ() - center.getZ();
            double edge = 44.0 + 8.0 * (SiftOrganicNoise.sample(seed ^ center.asLong(), pos.getX() / 24.0, 0.0, pos.getZ() / 24.0) + 1.0);
            return dx * dx + dz * dz <= edge * edge;
        };
    }

    /**
     * Turns the top ground of the chunk's columns inside the blob to sculk, outside the corrupted Sift;
     * the chunk holding the centre records it for its residents.
     */
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        int chunkX = origin.getX() & ~15, chunkZ = origin.getZ() & ~15;
        BlockPos center = residentCenter(level.getSeed(), origin);
        Predicate<BlockPos> shape = blobShape(level.getSeed(), center);
        boolean placed = false;
        for (int x = chunkX; x < chunkX + 16; x++) {
            for (int z = chunkZ; z < chunkZ + 16; z++) {
                BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1, z);
                if (x == center.getX() && z == center.getZ()) SiftSculkBlobResidents.record(top.above());
                if (!shape.test(top) || level.getBiome(top).is(TheSiftDimension.CORRUPTED_SIFT)
                        || !SiftLandmarkTerrain.isGround(level.getBlockState(top)) || !level.ensureCanWrite(top)) continue;
                placed |= level.setBlock(top, Blocks.SCULK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        return placed;
    }
}
