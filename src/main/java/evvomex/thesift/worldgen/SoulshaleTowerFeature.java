/*
 * Places a small buried-chest marker near the middle of a chunk, only in the dimension keyed by
 * TheSiftDimension.LEVEL_KEY: a three-block soulshale pillar over a loot chest sunk one block into
 * the ground, plus three to five single polished soulshale blocks scattered within eight blocks.
 * place picks a random valid base height with findBase, then runs every terrain and
 * placement-guard check and chooses all scattered spots before it writes anything, so a failed
 * check leaves the world untouched. clearColumn, nearbyGround, buriedChestSite and naturalGround
 * are read-only tests built on one another, and protect records each placed column with
 * SiftTerrainFeatureMemory.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class SoulshaleTowerFeature implements Feature {
    public static final MapCodec<SoulshaleTowerFeature> CODEC = MapCodec.unit(SoulshaleTowerFeature::new);
    private static final int RADIUS = 8;

    @Override public MapCodec<SoulshaleTowerFeature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        if (!level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)) return false;
        // Masking with ~15 rounds down to the chunk's corner, then adds 7 or 8 to land near its
        // centre; for example, origin x 37 becomes 32 and then 39 or 40.
        int x = (origin.getX() & ~15) + 7 + random.nextInt(2), z = (origin.getZ() & ~15) + 7 + random.nextInt(2);
        BlockPos base = findBase(level, random, x, z);
        // The chest goes at base.below(), so that spot must be writable and boxed in by natural
        // ground below and on all four sides.
        if (base == null || !clearColumn(level, base, 3) || !buriedChestSite(level, base.below()) || !level.ensureCanWrite(base.below())
                || SiftFeaturePlacementGuard.intersectsPortal(base, RADIUS)
                || SiftFeaturePlacementGuard.intersectsReservedLandmark(base, RADIUS) || SiftCampProtection.near(level, x, z, RADIUS)) return false;

        // Three to five scattered blocks are required; anything fewer aborts the whole feature at
        // the size check below.
        int target = 3 + random.nextInt(3);
        List<BlockPos> candidates = new ArrayList<>();
        // Collects every horizontal offset inside a disc of radius 8, excluding the centre (d > 0)
        // where the pillar stands.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            int d = dx * dx + dz * dz;
            if (d > 0 && d <= RADIUS * RADIUS) candidates.add(new BlockPos(dx, 0, dz));
        }
        List<BlockPos> scattered = new ArrayList<>();
        // Draws offsets at random without replacement, so no offset is tried twice, and stops once
        // the target is met or the disc runs out.
        while (!candidates.isEmpty() && scattered.size() < target) {
            BlockPos offset = candidates.remove(random.nextInt(candidates.size()));
            BlockPos pos = nearbyGround(level, x + offset.getX(), base.getY(), z + offset.getZ());
            // A spot is kept only if its ground lies within four blocks of the pillar's height.
            if (pos != null && Math.abs(pos.getY() - base.getY()) <= 4 && clearColumn(level, pos, 1)) scattered.add(pos);
        }
        // Reservation happens only after all checks pass, covering the 17 by 17 square centred on
        // the pillar.
        if (scattered.size() != target || !SiftFeaturePlacementGuard.tryReserveSolid(x - RADIUS, z - RADIUS, x + RADIUS, z + RADIUS)) return false;

        BlockPos chestPos = base.below();
        // The ground block is saved so it can be put back if no chest block entity appears.
        BlockState ground = level.getBlockState(chestPos);
        Direction facing = Direction.from2DDataValue(random.nextInt(4));
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), Block.UPDATE_CLIENTS);
        if (!(level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)) {
            level.setBlock(chestPos, ground, Block.UPDATE_CLIENTS);
            return false;
        }
        // The loot table seed comes from the feature's random source, so chest contents follow
        // world generation randomness.
        chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("the_sift", "chests/soulshale_tower")), random.nextLong());
        level.setBlock(base, ModBlocks.POLISHED_SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(base.above(), ModBlocks.POLISHED_SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(base.above(2), ModBlocks.CHISELED_SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
        // Protects from the chest one block below base up to the chiselled top two blocks above.
        protect(base, -1, 2);
        for (BlockPos pos : scattered) {
            level.setBlock(pos, ModBlocks.POLISHED_SOULSHALE.defaultBlockState(), Block.UPDATE_CLIENTS);
            BlockPos above = pos.above();
            BlockState plant = level.getBlockState(above);
            // Removes a replaceable, fluid-free block above the new block when it can no longer
            // survive there, for instance a plant whose support changed.
            if (!plant.isAir() && plant.canBeReplaced() && plant.getFluidState().isEmpty()
                    && !plant.canSurvive(level, above) && level.ensureCanWrite(above)) level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            protect(pos, 0, 0);
        }
        return true;
    }

    private static void protect(BlockPos pos, int bottom, int top) {
        // Offsets are relative to pos.getY(), so (-1, 2) spans four blocks and (0, 0) spans one.
        SiftTerrainFeatureMemory.protectTerrain(pos.getX(), pos.getZ(), pos.getY() + bottom, pos.getY() + top);
    }

    /**
     * Every one of the height blocks from base upward must be writable, fluid-free, air or
     * replaceable, and without a block entity; a height of 0 always passes.
     */
    private static boolean clearColumn(WorldGenLevel level, BlockPos base, int height) {
        for (int dy = 0; dy < height; dy++) {
            BlockPos pos = base.above(dy);
            BlockState state = level.getBlockState(pos);
            if (!level.ensureCanWrite(pos) || !state.getFluidState().isEmpty()
                    || ((!state.isAir() && !state.canBeReplaced()) || level.getBlockEntity(pos) != null)) return false;
        }
        return true;
    }

    private static BlockPos findBase(WorldGenLevel level, RandomSource random, int x, int z) {
        // Capping at getMaxY() - 3 leaves room for the three-block column that clearColumn checks.
        int top = Math.min(level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), level.getMaxY() - 3);
        BlockPos selected = null;
        int candidates = 0;
        // Picks one valid height uniformly at random (reservoir sampling).
        for (int y = top; y > level.getMinY() + 2; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (naturalGround(level, pos.below()) && buriedChestSite(level, pos.below()) && clearColumn(level, pos, 3)
                    && random.nextInt(++candidates) == 0) selected = pos;
        }
        return selected;
    }

    private static BlockPos nearbyGround(WorldGenLevel level, int x, int centerY, int z) {
        // Tries heights in the order 0, +1, -1, +2, -2 up to ±4 and returns the first fit, so the
        // higher spot wins at equal distance.
        for (int distance = 0; distance <= 4; distance++) for (int direction : new int[] { 1, -1 }) {
            if (distance == 0 && direction == -1) continue;
            BlockPos pos = new BlockPos(x, centerY + distance * direction, z);
            if (pos.getY() > level.getMinY() && pos.getY() < level.getMaxY()
                    && naturalGround(level, pos.below()) && clearColumn(level, pos, 1)) return pos;
        }
        return null;
    }

    private static boolean buriedChestSite(WorldGenLevel level, BlockPos pos) {
        // Only the block below and the four horizontal neighbours are tested, not pos itself,
        // which the chest will replace.
        if (!naturalGround(level, pos.below())) return false;
        for (Direction direction : Direction.Plane.HORIZONTAL) if (!naturalGround(level, pos.relative(direction))) return false;
        return true;
    }

    private static boolean naturalGround(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Ground must be one of the listed terrain blocks, have a sturdy top face, hold no fluid
        // and have no block entity.
        return (SiftMonolithFeature.isSiftTerrain(state) || state.is(ModBlocks.SOULSHALE_GROWTH) || state.is(ModBlocks.ICHOR_SNOW_BLOCK)
                || state.is(Blocks.SCULK))
                && state.isFaceSturdy(level, pos, Direction.UP) && state.getFluidState().isEmpty()
                && level.getBlockEntity(pos) == null;
    }
}
