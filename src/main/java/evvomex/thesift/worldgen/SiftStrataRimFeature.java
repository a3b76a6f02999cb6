/*
 * Grows short sideways rock ribs out of exposed terrain edges in one chunk, in two passes. The
 * first pass scans every column from the surface down for ground that is open above and has an
 * empty horizontal neighbour with air two blocks under it. For each such edge it records a rib
 * with a direction, a length and a side for its branch. The second pass walks each rib outward,
 * adding a root block, a side arm and sometimes a one-block drop. Every write goes through
 * placeAttached, which fills only empty, writable, in-bounds cells off mountain surfaces and
 * canyon walls.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Short rock ribs that jut sideways out of exposed terrain edges. */
public final class SiftStrataRimFeature implements Feature {
    /**
     * One planned rib: the block it grows beside, its rock, its outward direction, its step count
     * of 3 to 6, and which way its arm turns.
     */
    private record Rib(BlockPos base, BlockState rock, Direction direction, int length, boolean left) {}

    public static final MapCodec<SiftStrataRimFeature> CODEC = MapCodec.unit(SiftStrataRimFeature::new);

    @Override
    public MapCodec<SiftStrataRimFeature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        SiftWorldgenBounds bounds = SiftWorldgenBounds.aroundWithNeighbourMargin(origin);
        // Masking off the low four bits gives the chunk's minimum corner, so the scan covers
        // exactly the origin's chunk.
        int minX = origin.getX() & ~15;
        int minZ = origin.getZ() & ~15;
        if (SiftCampProtection.near(level, minX + 8, minZ + 8, 16)) return false;

        // Ribs are only recorded during the scan, so rock placed by one rib cannot become a new
        // edge for columns scanned after it.
        List<Rib> ribs = new ArrayList<>();
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                if (SiftFeaturePlacementGuard.intersectsPortal(new BlockPos(x, 0, z), 8)) continue;
                // Scanning starts at the column's top block, capped at 220, and stops at 40.
                int surface = Math.min(220, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1);
                for (int y = surface; y >= 40; y--) {
                    probe.set(x, y, z);
                    if (mountainSurface(level, probe)) continue;
                    // The probe must be ground with a fluid-free, non-ground, replaceable block
                    // above it, which marks an exposed top.
                    if (!SiftLandmarkTerrain.isGround(level.getBlockState(probe))
                            || !clearAbove(level.getBlockState(probe.above()))) continue;

                    // The rib grows beside the block under that exposed top, and that block must
                    // also be ground outside any canyon wall.
                    BlockPos base = probe.immutable().below();
                    BlockState source = level.getBlockState(base);
                    if (!SiftLandmarkTerrain.isGround(source)
                            || SiftTerrainFeatureMemory.isCanyonWall(x, base.getY(), z)) continue;

                    BlockState rock = ribMaterial(source);
                    // Material overrides run in order: dry healthy sculk in overgrown caves gives
                    // siftslate; a sculk top over siftslate or sculk then turns the rib to sculk;
                    // otherwise siftslate under a siftslate growth top in an overgrown biome other
                    // than the caves takes that growth block one time in three.
                    if (level.getBiome(base).is(TheSiftDimension.OVERGROWN_CAVES)
                            && (source.is(ModBlocks.DRY_HEALTHY_SCULK)
                            || source.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH))) {
                        rock = ModBlocks.SIFTSLATE.defaultBlockState();
                    }
                    BlockState top = level.getBlockState(probe);
                    if (top.is(Blocks.SCULK) && (source.is(ModBlocks.SIFTSLATE)
                            || source.is(Blocks.SCULK))) {
                        rock = Blocks.SCULK.defaultBlockState();
                    } else if (source.is(ModBlocks.SIFTSLATE)
                            && top.is(ModBlocks.SIFTSLATE_GROWTH)
                            && TheSiftDimension.isOvergrownBiome(level.getBiome(probe))
                            && !level.getBiome(probe).is(TheSiftDimension.OVERGROWN_CAVES)
                            && random.nextInt(3) == 0) {
                        rock = top;
                    }
                    List<Direction> openSides = new ArrayList<>();
                    for (Direction direction : Direction.Plane.HORIZONTAL) {
                        BlockPos side = base.relative(direction);
                        // A side is open only if it is in bounds and empty and the cell two below
                        // it is empty too, so ribs leave only edges with a drop under them.
                        if (bounds.contains(side) && level.isEmptyBlock(side)
                                && level.isEmptyBlock(side.below(2))) openSides.add(direction);
                    }
                    // Two out of three open edges get a rib, facing one of the open sides at
                    // random.
                    if (!openSides.isEmpty() && random.nextInt(3) != 0) {
                        ribs.add(new Rib(base, rock,
                                openSides.get(random.nextInt(openSides.size())),
                                3 + random.nextInt(4), random.nextBoolean()));
                    }
                    y -= 5; // Skip past this edge before searching lower in the column.
                }
            }
        }

        boolean placed = false;
        for (Rib rib : ribs) {
            BlockPos current = rib.base();
            // The arm sprouts at step 2 or 3, turned clockwise from the rib's direction, or
            // counter-clockwise when left is set.
            int outward = 2 + random.nextInt(2);
            Direction branch = rib.direction().getClockWise();
            if (rib.left()) branch = branch.getOpposite();
            for (int step = 1; step <= rib.length(); step++) {
                BlockPos next = current.relative(rib.direction());
                // The first blocked step ends the rib; only these main steps mark the feature as
                // placed.
                if (!placeAttached(level, bounds, next, rib.rock())) break;
                placed = true;
                // The first step gets a second block beneath it, thickening the root.
                if (step == 1) placeAttached(level, bounds, next.below(), rib.rock());
                if (step == outward) {
                    BlockPos arm = next.relative(branch);
                    if (placeAttached(level, bounds, arm, rib.rock()) && random.nextBoolean()) {
                        placeAttached(level, bounds, arm.relative(branch), rib.rock());
                    }
                }
                current = next;
                // After step 3, one time in three the rib drops a block and carries on from there
                // if that cell took rock; a length 6 rib then lays steps 4 to 6 one level lower.
                if (step == 3 && random.nextInt(3) == 0) {
                    BlockPos serpent = current.below();
                    if (placeAttached(level, bounds, serpent, rib.rock())) current = serpent;
                }
            }
        }
        return placed;
    }

    /**
     * Rock goes in through growthSurface for that position, and only if the cell is in bounds,
     * writable, empty, off a mountain surface and outside canyon walls; the return value tells
     * whether anything was written.
     */
    private static boolean placeAttached(WorldGenLevel level, SiftWorldgenBounds bounds,
            BlockPos pos, BlockState rock) {
        if (!bounds.contains(pos) || !level.ensureCanWrite(pos)
                || mountainSurface(level, pos) || !level.isEmptyBlock(pos)
                || SiftTerrainFeatureMemory.isCanyonWall(pos.getX(), pos.getY(), pos.getZ())) {
            return false;
        }
        level.setBlock(pos, SiftLandmarkTerrain.growthSurface(level, pos, rock), Block.UPDATE_CLIENTS);
        return true;
    }

    private static boolean mountainSurface(WorldGenLevel level, BlockPos pos) {
        // Reads as A or (B and not C): true when the biome at the position is ICHOR_SNOWY_PEAKS,
        // or when the column's surface biome is and the position is not underground.
        return SiftCaveHabitat.biome(level, pos).is(TheSiftDimension.ICHOR_SNOWY_PEAKS)
                || SiftCaveHabitat.surfaceBiome(level, pos.getX(), pos.getZ())
                        .is(TheSiftDimension.ICHOR_SNOWY_PEAKS)
                && !SiftCaveHabitat.underground(level, pos);
    }

    private static boolean clearAbove(BlockState state) {
        return state.getFluidState().isEmpty() && !SiftLandmarkTerrain.isGround(state)
                && SiftLandmarkTerrain.canReplace(state);
    }

    private static BlockState ribMaterial(BlockState source) {
        // Soulshale growth and soulshale ores collapse to plain soulshale, the listed rocks and
        // sculk blocks are reused unchanged, and anything else yields siftslate.
        if (source.is(ModBlocks.SOULSHALE_GROWTH) || source.is(ModBlocks.SOULSHALE_COAL_ORE)
                || source.is(ModBlocks.SOULSHALE_DIAMOND_ORE)
                || source.is(ModBlocks.SOULSHALE_EMERALD_ORE)
                || source.is(ModBlocks.SOULSHALE_CHAROITE_ORE)
                || source.is(ModBlocks.SOULSHALE_SIFTITE_ORE)) return ModBlocks.SOULSHALE.defaultBlockState();
        if (source.is(ModBlocks.CORAL_GROWTH) || source.is(ModBlocks.BRIGHT_CORAL_GROWTH)
                || source.is(ModBlocks.CORAL_SOIL) || source.is(ModBlocks.SOULSHALE)
                || source.is(ModBlocks.SIFTSLATE) || source.is(ModBlocks.SIFTSLATE_GROWTH)
                || source.is(ModBlocks.COBBLED_SIFTSLATE) || source.is(ModBlocks.HEALTHY_SCULK)
                || source.is(ModBlocks.DRY_HEALTHY_SCULK)
                || source.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)
                || source.is(Blocks.SCULK) || source.is(Blocks.BONE_BLOCK)) return source;
        return ModBlocks.SIFTSLATE.defaultBlockState();
    }
}
