/*
 * Rewrites the organic desert ground of one 16×16 chunk, scanning each column downward within a
 * clamped height range and acting only on blocks that count as organic desert. The phase fixes
 * what the scan does. Phases 0 and 2 turn rock into host rock (phase 0 only), lay seed-patterned
 * sculk ground with soulshale beneath, and revert buried sculk. Phase 1 carves ichor channels
 * where OrganicDesertShape gives a depth and the banks hold. Phase 2 also clears cover that cannot
 * stay and passes the exposed ground to OrganicDesertVegetation. place returns true when it
 * recorded a change.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.IchorFluid;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Organic desert feature in three phases: surface ground (0), ichor channels (1) and finishing with vegetation (2). */
public final class OrganicDesertFeature implements Feature {
    /**
     * Each unit codec builds a feature bound to one phase, and codec() maps the phase back to it;
     * any phase other than 0 or 1 reports FINISH_CODEC.
     */
    public static final MapCodec<OrganicDesertFeature> SURFACE_CODEC = MapCodec.unit(() -> new OrganicDesertFeature(0));
    public static final MapCodec<OrganicDesertFeature> CHANNELS_CODEC = MapCodec.unit(() -> new OrganicDesertFeature(1));
    public static final MapCodec<OrganicDesertFeature> FINISH_CODEC = MapCodec.unit(() -> new OrganicDesertFeature(2));
    /**
     * place compares this against 0, 1 and 2; phases 0 and 2 share the ground rebuild, and only
     * phase 2 collects plants.
     */
    private final int phase;

    @Override
    public MapCodec<OrganicDesertFeature> codec() {
        return this.phase == 0 ? SURFACE_CODEC : this.phase == 1 ? CHANNELS_CODEC : FINISH_CODEC;
    }

    public OrganicDesertFeature(int phase) {this.phase = phase;}

    @SuppressWarnings("deprecation")
    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        // `& -16` clears the low four bits and rounds down to the chunk corner, negative values
        // included: x = -5 gives -16, x = 37 gives 32.
        int originX = pos.getX() & -16;
        int originZ = pos.getZ() & -16;
        // The scan never goes below 5 or above 240, even when the level is taller.
        int minY = Math.max(5, level.getMinY());
        int maxY = Math.min(240, level.getMaxY() - 1);
        boolean changed = false;
        // Phase 2 fills this list and hands it to the vegetation pass only after the whole chunk
        // is scanned.
        List<BlockPos> plantSites = new ArrayList<>();
        // A single mutable cursor is reused; a position that must be kept is copied with
        // immutable().
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = originX; x < originX + 16; x++)
            for (int z = originZ; z < originZ + 16; z++) {
            // Worked out once per column: a block at or above coverBase in a column whose surface
            // biome is desert counts even if its own biome is not.
            boolean desertSurface = TheSiftDimension.isOrganicDesert(SiftCaveHabitat.surfaceBiome(level, x, z));
            int coverBase = SiftCaveHabitat.surfaceRockBottom(level, x, z);
            for (int y = maxY; y >= minY; y--) {
                cursor.set(x, y, z);
                BlockState floor = level.getBlockState(cursor);
                // Phase 0 also looks at non-soil solids so it can swap them for host rock; the
                // other phases skip them at once.
                if (floor.isAir() || phase != 0 && !soilOrSoulshale(floor)) continue;
                boolean surfaceColumn = desertSurface && y >= coverBase;
                if (!surfaceColumn && !TheSiftDimension.isOrganicDesert(level.getBiome(cursor))) continue;
                // Columns outside the writable region, within 2 of a portal, or in protected
                // terrain are left alone.
                if (!level.ensureCanWrite(cursor) || SiftFeaturePlacementGuard.intersectsPortal(cursor, 2)
                        || SiftTerrainFeatureMemory.isProtectedTerrain(x, y, z)) continue;
                if (phase == 0) {
                    // floor is reassigned after the swap so that every later check sees the host
                    // rock, not the old block.
                    Block host = CoralSurfaceFeature.hostRock(floor);
                    if (host != null && !floor.is(host)) {
                        level.setBlock(cursor, host.defaultBlockState(), Block.UPDATE_CLIENTS);
                        floor = host.defaultBlockState();
                        changed = true;
                    }
                }
                // If the host rock is not a soil block, the column goes on down without further
                // work.
                if (!soilOrSoulshale(floor)) continue;
                BlockPos cover = cursor.above();
                BlockState above = level.getBlockState(cover);
                // Applies to soil buried under soil in phases 0 and 2; phase 1 never reverts
                // buried sculk.
                if (phase != 1 && (floor.is(ModBlocks.HEALTHY_SCULK_CARTILAGE)
                        || floor.is(ModBlocks.HEALTHY_SCULK_PORES)) && soilOrSoulshale(above)) {
                    // Buried cartilage or pores turn back into soulshale.
                    level.setBlock(cursor, ModBlocks.SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed = true;
                } else if (above.getFluidState().isEmpty() && plantSpace(above)) {
                    if (phase != 1) {
                        // ground depends only on seed, x and z, so phases 0 and 2 agree on each
                        // column, and the equals check skips needless writes.
                        BlockState rebuilt = ground(level.getSeed(), x, z);
                        if (!floor.equals(rebuilt)) {
                            level.setBlock(cursor, rebuilt, Block.UPDATE_CLIENTS);
                            changed = true;
                        }
                        // Up to five blocks of soulshale under the exposed surface.
                        for (int offset = 1; offset <= 5; offset++) {
                            BlockPos buried = cursor.below(offset);
                            BlockState hidden = level.getBlockState(buried);
                            // The loop stops at the first unwritable, non-soil or protected block,
                            // so the soulshale layer never reaches past a gap.
                            if (!level.ensureCanWrite(buried) || !soilOrSoulshale(hidden)
                                    || SiftTerrainFeatureMemory.isProtectedTerrain(x, buried.getY(), z)) break;
                            if (!hidden.is(ModBlocks.SOULSHALE)) {
                                level.setBlock(buried, ModBlocks.SOULSHALE.defaultBlockState(),
                                        Block.UPDATE_CLIENTS);
                            }
                        }
                        if (phase == 2 && level.ensureCanWrite(cover)) {
                            // Non-air cover stays only if it is recorded as an organic plant and
                            // can survive here; the site is recorded either way.
                            if (!above.isAir() && (!SiftTerrainFeatureMemory.isOrganicPlant(cover) ||
                                    !above.canSurvive(level, cover))) {
                                level.setBlock(cover, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                                changed = true;
                            }
                            plantSites.add(cursor.immutable());
                        }
                        // Skips the channel carving, which only phase 1 reaches.
                        continue;
                    }
                    int depth = OrganicDesertShape.waterDepth(level.getSeed(), x, z);
                    // containedBank comes first so that connectedWaterCandidate, which may carve a
                    // neighbour as a side effect, runs only when this column can hold ichor.
                    if (depth != 0 && containedBank(level, cursor, depth)
                            && connectedWaterCandidate(level, cursor)) {
                        carveWater(level, cursor, depth);
                        changed = true;
                    }
                }
            }
        }
        // The OR keeps changed true when the scan already changed blocks, even if vegetation adds
        // none.
        if (phase == 2) changed |= OrganicDesertVegetation.place(level, generator, random, plantSites);
        return changed;
    }
    /**
     * The depth + 1 blocks below must be writable soil and all four horizontal neighbours soil or
     * ichor. For depth 2 this checks y-1 to y-3: ichor fills y and y-1, and soulshale goes at y-2.
     */
    private static boolean containedBank(WorldGenLevel level, BlockPos pos, int depth) {
        for (int y = 1; y <= depth + 1; y++) {
            if (!level.ensureCanWrite(pos.below(y)) || !soilOrSoulshale(level.getBlockState(pos.below(y)))) return false;
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = pos.relative(side);
            BlockState state = level.getBlockState(candidate);
            if (soilOrSoulshale(state) || state.getFluidState().getType() instanceof IchorFluid) continue;
            return false;
        }
        return true;
    }

    /**
     * Shape code 1 gives pores, 2 gives dry sculk, and any other value cartilage.
     */
    public static BlockState ground(long seed, int x, int z) {
        return switch (OrganicDesertShape.ground(seed, x, z)) {
            case 1 -> ModBlocks.HEALTHY_SCULK_PORES.defaultBlockState();
            case 2 -> ModBlocks.DRY_HEALTHY_SCULK.defaultBlockState();
            default -> ModBlocks.HEALTHY_SCULK_CARTILAGE.defaultBlockState();
        };
    }


    /**
     * Returns true at the first neighbour that already holds ichor. Otherwise the first neighbour
     * that qualifies is carved at its own depth before the caller carves this column, so ichor
     * appears in adjacent pairs or grows from existing ichor, never as a lone cell.
     */
    private static boolean connectedWaterCandidate(WorldGenLevel level, BlockPos pos) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(side);
            if (level.getBlockState(neighbor).getFluidState().getType() instanceof IchorFluid) return true;
            if (waterCandidate(level, neighbor)) {
                carveWater(level, neighbor, OrganicDesertShape.waterDepth(level.getSeed(), neighbor.getX(), neighbor.getZ()));
                return true;
            }
        }
        return false;
    }

    /**
     * The floor goes in before the fluid. For depth 1 the top block becomes ichor, the block under
     * it soulshale, and cover above is cleared.
     */
    private static void carveWater(WorldGenLevel level, BlockPos top, int depth) {
        level.setBlock(top.below(depth), ModBlocks.SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (!level.getBlockState(top.above()).isAir()) level.setBlock(top.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        for (int y = 0; y < depth; y++) level.setBlock(top.below(y), ModFluids.ICHOR_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Repeats place's column checks for a neighbour: nonzero depth, soil under plant space, write,
     * portal and protection guards, the biome rule, and then the bank.
     */
    private static boolean waterCandidate(WorldGenLevel level, BlockPos pos) {
        int depth = OrganicDesertShape.waterDepth(level.getSeed(), pos.getX(), pos.getZ());
        if (depth == 0 || !soilOrSoulshale(level.getBlockState(pos)) || !plantSpace(level.getBlockState(pos.above()))
                || !level.ensureCanWrite(pos) || SiftFeaturePlacementGuard.intersectsPortal(pos, 2)
                || SiftTerrainFeatureMemory.isProtectedTerrain(pos.getX(), pos.getY(), pos.getZ())) return false;
        if (!TheSiftDimension.isOrganicDesert(level.getBiome(pos)) && !(
                TheSiftDimension.isOrganicDesert(SiftCaveHabitat.surfaceBiome(level, pos.getX(), pos.getZ()))
                && pos.getY() >= SiftCaveHabitat.surfaceRockBottom(level, pos.getX(), pos.getZ()))) return false;
        return containedBank(level, pos, depth);
    }

    /**
     * Air plus four plant blocks that cover may be replaced by or cleared for channels.
     */
    private static boolean plantSpace(BlockState state) {
        return state.isAir() || state.is(ModBlocks.GRIM_BUSH) || state.is(ModBlocks.HEALTHY_SCULK_SPROUTS)
                || state.is(ModBlocks.DRY_HEALTHY_SCULK_SPROUTS) || state.is(ModBlocks.HEALTHY_SCULK_CARTILAGE_SPROUT);
    }

    /**
     * The seven blocks the feature treats as desert soil.
     */
    private static boolean soilOrSoulshale(BlockState state) {
        return state.is(ModBlocks.SOULSHALE) || state.is(ModBlocks.SOULSHALE_GROWTH)
                || state.is(ModBlocks.HEALTHY_SCULK_CARTILAGE) || state.is(ModBlocks.HEALTHY_SCULK_PORES)
                || state.is(ModBlocks.HEALTHY_SCULK)
                || state.is(ModBlocks.DRY_HEALTHY_SCULK) || state.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH);
    }
}
