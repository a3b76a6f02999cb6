/*
 * Reshapes rock in one chunk in two passes. It first clears the floating fragments reported by
 * SiftStrataSupportShape, turning each writable one away from portals into air. It then visits the
 * support grid cells around the chunk and derives a seeded anchor for each. A support is built
 * only when its anchor falls inside this chunk, filling empty cells within the seeded shape with
 * noise-chosen rock. All terrain reads go through terrainView, which reads region chunks directly
 * inside the bounds and the level elsewhere.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Clears floating rock fragments and grows seeded rock supports, one candidate per grid cell. */
public final class SiftStrataSupportFeature implements Feature {
    public static final MapCodec<SiftStrataSupportFeature> CODEC = MapCodec.unit(SiftStrataSupportFeature::new);

    @Override
    public MapCodec<SiftStrataSupportFeature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        SiftWorldgenBounds bounds = SiftWorldgenBounds.aroundWithNeighbourMargin(origin);
        // The view keeps a mutable cursor and a last-chunk cache, and is built fresh in each call.
        SiftStrataSupportShape.Terrain terrain = terrainView(level, bounds);
        int minX = origin.getX() & ~15;
        int minZ = origin.getZ() & ~15;
        boolean placed = false;
        // Fragments are found and cleared before any support is built, so new supports cannot be
        // removed by this pass, and findSupport later sees the cleared terrain.
        for (var voxel : SiftStrataSupportShape.floatingFragments(terrain, minX, minZ)) {
            BlockPos pos = new BlockPos(voxel.x(), voxel.y(), voxel.z());
            if (!level.ensureCanWrite(pos) || SiftFeaturePlacementGuard.intersectsPortal(pos, 2)) continue;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            placed = true;
        }

        // Cells one beyond the chunk's span on each side are also visited; the anchor filter below
        // keeps only anchors inside this chunk, so each anchor is built by the one chunk that
        // contains it.
        for (int cx = Math.floorDiv(minX, SiftStrataSupportShape.SPACING) - 1;
                cx <= Math.floorDiv(minX + 15, SiftStrataSupportShape.SPACING) + 1; cx++) {
            for (int cz = Math.floorDiv(minZ, SiftStrataSupportShape.SPACING) - 1;
                    cz <= Math.floorDiv(minZ + 15, SiftStrataSupportShape.SPACING) + 1; cz++) {
                // Salt depends only on the world seed and the cell, so every chunk derives the
                // same anchor and shape for a given cell.
                long salt = SiftStrataSupportShape.salt(level.getSeed(), cx, cz);
                int anchorX = SiftStrataSupportShape.anchorX(salt, cx);
                int anchorZ = SiftStrataSupportShape.anchorZ(salt, cz);
                if (anchorX < minX || anchorX > minX + 15
                        || anchorZ < minZ || anchorZ > minZ + 15
                        || SiftFeaturePlacementGuard.intersectsPortal(new BlockPos(anchorX, 0, anchorZ), 16)) continue;
                SiftStrataSupportShape.Support support = SiftStrataSupportShape.findSupport(
                        terrain, anchorX, anchorZ);
                // Supports with no valid spot, or within 8 of a camp, are skipped before anything
                // is recorded.
                if (support == null || SiftCampProtection.near(level, support.x(), support.z(), 8)) continue;
                // The support is recorded before its blocks are placed; protectedRock in
                // terrainView answers from this memory.
                SiftTerrainFeatureMemory.support(salt, support);
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                int radius = SiftStrataSupportShape.FOOTPRINT_RADIUS;
                // Surface biome is read once at the anchor, so a whole support follows one
                // material rule.
                boolean grimSurface = TheSiftDimension.isGrimSurfaceBiome(
                        SiftCaveHabitat.surfaceBiome(level, anchorX, anchorZ));
                for (int x = support.x() - radius; x <= support.x() + radius; x++) {
                    for (int z = support.z() - radius; z <= support.z() + radius; z++) {
                        // Footprint columns outside the bounds are left unfilled.
                        if (!bounds.contains(x, z)) continue;
                        int cap = SiftStrataSupportShape.capTop(terrain, support, x, z);
                        // Filling starts 4 below the floor but never below 12, and ends at the
                        // column's top from capTop.
                        for (int y = Math.max(12, support.floor() - 4); y <= cap; y++) {
                            if (!SiftStrataSupportShape.contains(salt, support.x(), support.z(),
                                    support.floor(), support.ceiling(), x, y, z)) continue;
                            pos.set(x, y, z);
                            // Only empty cells are filled, so existing blocks inside the shape are
                            // kept.
                            if (!level.ensureCanWrite(pos) || !level.isEmptyBlock(pos)) continue;
                            level.setBlock(pos, material(salt, support, x, y, z, grimSurface),
                                    Block.UPDATE_CLIENTS);
                            placed = true;
                        }
                    }
                }
            }
        }
        return placed;
    }

    private static BlockState material(long salt, SiftStrataSupportShape.Support support,
            int x, int y, int z, boolean grimSurface) {
        if (grimSurface) return ModBlocks.SOULSHALE.defaultBlockState();
        // Crack blends two seeded noises over skewed coordinates, weighted 0.55 and 0.45.
        double crack = 0.55d * SiftTerrainShapeNoise.noise(salt, x + z * 0.31d, 7.0d)
                + 0.45d * SiftTerrainShapeNoise.noise(salt ^ 0x38bad1L, y + x * 0.23d, 6.0d);
        double radial = Math.hypot(x - support.x(), z - support.z());
        // Rubble is tested first: within 4 above the floor, farther than 2.5 from the centre, with
        // crack above 0.48. Crack 0.5 at distance 3 gives rubble, but at distance 2 it falls
        // through to siftslate, since 0.5 is not above 0.57.
        if (y <= support.floor() + 4 && radial > 2.5d && crack > 0.48d) {
            return ModBlocks.SIFT_RUBBLE.defaultBlockState();
        }
        // Both tails of the crack value give cobbled siftslate.
        if (crack > 0.57d) return ModBlocks.COBBLED_SIFTSLATE.defaultBlockState();
        if (crack < -0.68d) return ModBlocks.COBBLED_SIFTSLATE.defaultBlockState();
        return ModBlocks.SIFTSLATE.defaultBlockState();
    }

    static SiftStrataSupportShape.Terrain terrainView(WorldGenLevel level,
            SiftWorldgenBounds bounds) {
        return new SiftStrataSupportShape.Terrain() {
            private final WorldGenRegion region =
                    level instanceof WorldGenRegion chunks ? chunks : null;
            private final BlockPos.MutableBlockPos cursor =
                    new BlockPos.MutableBlockPos();
            private ChunkAccess lastChunk;
            private int lastChunkX, lastChunkZ;

            // Inside the bounds of a region, reads go straight to the chunk, and the last chunk is
            // reused while consecutive reads stay in it; every other read goes through the level.
            private BlockState block(int x, int y, int z) {
                if (region != null && bounds.contains(x, z)) {
                    int chunkX = x >> 4, chunkZ = z >> 4;
                    if (lastChunk == null || lastChunkX != chunkX || lastChunkZ != chunkZ) {
                        lastChunk = region.getChunk(chunkX, chunkZ);
                        lastChunkX = chunkX;
                        lastChunkZ = chunkZ;
                    }
                    return lastChunk.getBlockState(cursor.set(x, y, z));
                }
                return level.getBlockState(new BlockPos(x, y, z));
            }
            @Override public boolean ground(int x, int y, int z) {
                return SiftLandmarkTerrain.isGround(block(x, y, z));
            }
            @Override public boolean air(int x, int y, int z) {
                BlockState state = block(x, y, z);
                // Air means no fluid, not ground and replaceable, the same test as clearAbove in
                // SiftStrataRimFeature.
                return state.getFluidState().isEmpty() && !SiftLandmarkTerrain.isGround(state)
                        && SiftLandmarkTerrain.canReplace(state);
            }
            @Override public int surfaceY(int x, int z) {
                // Subtracting one gives the column's topmost non-air block, not the first air
                // above it.
                return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
                        x, z) - 1;
            }
            @Override public boolean canSample(int x, int z) {
                return bounds.contains(x, z);
            }
            @Override public boolean protectedRock(int x, int y, int z) {
                // Rock recorded as part of a support counts as protected.
                return SiftTerrainFeatureMemory.isSupport(x, y, z);
            }
        };
    }
}
