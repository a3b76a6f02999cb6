/*
 * Answers terrain questions for placing landmarks: which stone a biome uses, whether a spot may
 * keep growth blocks, which blocks count as ground or may be replaced, and where exposed floors
 * lie in a column. growthSurface combines SiftCaveHabitat's biome, grim and underground checks
 * with allowsGrowth to downgrade growth blocks. isGround and canReplace define the block sets that
 * the column scans rely on. exposedFloor limits floors to Y 40 through 220 and needs two stacked
 * ground blocks under five clear, dry blocks. The scans report a miss as Integer.MIN_VALUE.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Shared landmark terrain queries. */
public final class SiftLandmarkTerrain {
    /** Soulshale for soulshale caves, coral and organic desert biomes; siftslate elsewhere. */
    public static Block stoneForBiome(Holder<Biome> biome) {
        // Any one of the three biome tests is enough; for example, a coral biome gets SOULSHALE
        // even though it is not soulshale caves.
        return biome.is(TheSiftDimension.SOULSHALE_CAVES) || TheSiftDimension.isCoralBiome(biome)
                || TheSiftDimension.isOrganicDesert(biome) ? ModBlocks.SOULSHALE : ModBlocks.SIFTSLATE;
    }

    private SiftLandmarkTerrain() { }

    /**
     * When OVERGROWN_CAVES is reported at a position that is not underground, the column's surface
     * biome decides instead, so growth at the surface follows the biome above.
     */
    static boolean allowsGrowth(WorldGenLevel level, BlockPos pos) {
        Holder<Biome> biome = SiftCaveHabitat.biome(level, pos);
        if (biome.is(TheSiftDimension.OVERGROWN_CAVES) && !SiftCaveHabitat.underground(level, pos)) {
            biome = SiftCaveHabitat.surfaceBiome(level, pos.getX(), pos.getZ());
        }
        return TheSiftDimension.isOvergrownBiome(biome) || biome.is(TheSiftDimension.ICHOR_SNOWY_PEAKS);
    }

    /** A surface-only block degrades in place wherever its habitat would stop it spawning. */
    static BlockState growthSurface(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Runs before allowsGrowth, so soulshale growth outside a grim habitat is stripped even in
        // an overgrown biome: bare soulshale underground, siftslate above.
        if (state.is(ModBlocks.SOULSHALE_GROWTH) && !SiftCaveHabitat.grim(level, pos)) {
            return (SiftCaveHabitat.underground(level, pos) ? ModBlocks.SOULSHALE : ModBlocks.SIFTSLATE)
                    .defaultBlockState();
        }
        // Plain soulshale above ground turns to siftslate unless the column's surface biome is
        // grim.
        if (state.is(ModBlocks.SOULSHALE) && !SiftCaveHabitat.underground(level, pos)
                && !TheSiftDimension.isGrimSurfaceBiome(SiftCaveHabitat.surfaceBiome(level, pos.getX(), pos.getZ()))) {
            return ModBlocks.SIFTSLATE.defaultBlockState();
        }
        if (allowsGrowth(level, pos)) {
            return state;
        }
        // Growth is not allowed here, so the two remaining growth variants fall back to their bare
        // block; all other states pass through unchanged.
        if (state.is(ModBlocks.SIFTSLATE_GROWTH)) {
            return ModBlocks.SIFTSLATE.defaultBlockState();
        }
        if (state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH)) {
            return ModBlocks.DRY_HEALTHY_SCULK.defaultBlockState();
        }
        return state;
    }

    static boolean isGround(BlockState state) {
        Block block = state.getBlock();
        return block == ModBlocks.SIFTSLATE || block == ModBlocks.SOULSHALE
                || GroundBlocks.VALUES.contains(block);
    }

    /**
     * Set.of throws on a duplicate or null entry, so adding a block that is already listed fails
     * when this holder class is first initialised.
     */
    private static final class GroundBlocks {
        private static final Set<Block> VALUES = Set.of(
                ModBlocks.CORAL_SOIL, ModBlocks.CORAL_GROWTH, ModBlocks.BRIGHT_CORAL_GROWTH,
                ModBlocks.SOULSHALE_GROWTH, ModBlocks.SOULSHALE_COAL_ORE,
                ModBlocks.SOULSHALE_DIAMOND_ORE, ModBlocks.SOULSHALE_EMERALD_ORE,
                ModBlocks.SOULSHALE_CHAROITE_ORE, ModBlocks.SOULSHALE_SIFTITE_ORE,
                ModBlocks.COBBLED_SIFTSLATE, ModBlocks.SIFT_RUBBLE, ModBlocks.SIFTSLATE_GROWTH,
                ModBlocks.HEALTHY_SCULK, ModBlocks.HEALTHY_SCULK_CARTILAGE,
                ModBlocks.HEALTHY_SCULK_PORES, ModBlocks.DRY_HEALTHY_SCULK,
                ModBlocks.DRY_HEALTHY_SCULK_GROWTH, ModBlocks.SIFTSLATE_COAL_ORE,
                ModBlocks.SIFTSLATE_DIAMOND_ORE, ModBlocks.SIFTSLATE_EMERALD_ORE,
                ModBlocks.SIFTSLATE_CHAROITE_ORE, ModBlocks.SIFTSLATE_SIFTITE_ORE,
                ModBlocks.ICHOR_SNOW_BLOCK, Blocks.SCULK, Blocks.BONE_BLOCK);
    }

    /**
     * Operator precedence ties the fluid check only to canBeReplaced: a replaceable block counts
     * only when dry, so water stops the scans. The listed sculk and plant blocks count whether or
     * not they are replaceable.
     */
    static boolean canReplace(BlockState state) {
        return state.isAir() || isGround(state)
                || state.getFluidState().isEmpty() && state.canBeReplaced()
                || state.is(ModBlocks.ICHOR_SNOW)
                || state.is(Blocks.SCULK_VEIN) || state.is(Blocks.SCULK_SENSOR)
                || state.is(Blocks.SCULK_SHRIEKER) || state.is(Blocks.SCULK_CATALYST)
                || state.is(ModBlocks.OVERGROWN_FRONDS) || state.is(ModBlocks.OVERGROWN_CHARD)
                || state.is(ModBlocks.OVERGROWN_STALKS) || state.is(ModBlocks.SIFTSLATE_STALKS)
                || state.is(ModBlocks.HEALTHY_SCULK_SPROUTS)
                || state.is(ModBlocks.DRY_HEALTHY_SCULK_SPROUTS)
                || state.is(ModBlocks.SIFTSLATE_HANGING_ROOTS)
                || state.is(ModBlocks.OVERGROWN_HANGING_ROOTS);
    }

    /** Highest ground block within 32 blocks below the worldgen surface, or Integer.MIN_VALUE. */
    static int surfaceBlockY(WorldGenLevel level, int x, int z) {
        // WORLD_SURFACE_WG gives the height just above the top block, so minus one is that block.
        // The scan covers at most 33 levels and never reaches the lowest world level; a top of 100
        // scans 100 down to 68.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
        int minimum = Math.max(level.getMinY() + 1, top - 32);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, top, z);
        for (int y = top; y >= minimum; y--) {
            cursor.setY(y);
            BlockState state = level.getBlockState(cursor);
            if (isGround(state)) {
                return y;
            }
            // A block that is neither ground nor replaceable hides anything below it, so the scan
            // gives up rather than reporting buried ground.
            if (!canReplace(state)) {
                return Integer.MIN_VALUE;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Every exposed landmark floor in a column, highest first.
     */
    static List<Integer> exposedSurfaces(WorldGenLevel level, int x, int z) {
        List<Integer> surfaces = new ArrayList<>();
        // Capped at 220 and stopped at 40 to match the bounds exposedFloor enforces.
        int top = Math.min(220, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1);
        for (int y = top; y >= 40; y--) {
            if (exposedFloor(level, x, y, z)) {
                surfaces.add(y);
                // With the loop's decrement the next check is y - 6. The five skipped levels could
                // never qualify, because each would have a ground block at y - 1 or y inside its
                // five-block headroom.
                y -= 5;
            }
        }
        return surfaces;
    }

    /** Nearest exposed floor to referenceY within range, checking above first; Integer.MIN_VALUE if none. */
    static int surfaceNearY(WorldGenLevel level, int x, int z, int referenceY, int range) {
        // Distance 0 is checked once; after that higher comes before lower, so ties favour the
        // upper floor. With referenceY 64 and range 2, the order is 64, 65, 63, 66, 62.
        for (int distance = 0; distance <= range; distance++) {
            if (exposedFloor(level, x, referenceY + distance, z)) {
                return referenceY + distance;
            }
            if (distance > 0 && exposedFloor(level, x, referenceY - distance, z)) {
                return referenceY - distance;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean exposedFloor(WorldGenLevel level, int x, int y, int z) {
        if (y < 40 || y > 220) {
            return false;
        }
        BlockPos floor = new BlockPos(x, y, z);
        // Both the floor and the block beneath it must be ground, so a floor one block thick does
        // not qualify.
        if (!isGround(level.getBlockState(floor)) || !isGround(level.getBlockState(floor.below()))) {
            return false;
        }
        for (int above = 1; above <= 5; above++) {
            BlockState state = level.getBlockState(floor.above(above));
            // Each of the five blocks above must be non-ground, hold no fluid and be replaceable.
            if (isGround(state) || !state.getFluidState().isEmpty() || !canReplace(state)) {
                return false;
            }
        }
        return true;
    }
}
