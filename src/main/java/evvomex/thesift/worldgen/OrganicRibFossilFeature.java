/*
 * Places a bone-block rib skeleton on the organic desert surface. place tries up to eight columns
 * in the origin's chunk and, at each, up to four variant and rotation pairs through placeVariant,
 * stopping at the first that fits. placeVariant takes the voxel map from shape and settles it on
 * the ground under its feet. It checks every voxel before writing any and reserves the footprint
 * with SiftFeaturePlacementGuard. It then places the bones and records the covered columns as
 * protected terrain.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Surface rib landmarks in the Organic Desert. Bone pillars carry their axis along the spine and ribs.
 */
public final class OrganicRibFossilFeature implements Feature {
/**
 * A unit codec, so the feature carries no configuration.
 */
public static final MapCodec<OrganicRibFossilFeature> CODEC = MapCodec.unit(OrganicRibFossilFeature::new);

@Override
public MapCodec<OrganicRibFossilFeature> codec() { return CODEC; }

@Override
public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
    // Clearing the low four bits rounds down to the chunk corner, negatives included: x = -5 gives
    // -16.
    int cx = origin.getX() & ~15, cz = origin.getZ() & ~15;
    for (int i = 0; i < 8; i++) {
        int x = i == 0 ? origin.getX() : cx + 2 + random.nextInt(12);
        int z = i == 0 ? origin.getZ() : cz + 2 + random.nextInt(12);
        if (!TheSiftDimension.isOrganicDesert(SiftCaveHabitat.surfaceBiome(level, x, z))) continue;
        int y = surfaceY(level, x, z);
        if (y == Integer.MIN_VALUE) continue;
        var center = new BlockPos(x, y, z);
        int variant = random.nextInt(12), rotation = random.nextInt(4), family = random.nextInt(3);
        for (int attempt = 0; attempt < 4; attempt++) {
            // Fallback attempts use variants 0, 4 and 8, which are the fewest-pair, lowest-arch
            // form of each width, in an order rotated by family. Rotation advances one step per
            // attempt as (rotation + attempt) & 3.
            int currentVariant = attempt == 0 ? variant : (family + attempt - 1) % 3 * 4;
            if (placeVariant(level, center, currentVariant, rotation + attempt & 3)) return true;
        }
    }
    return false;
}

public static boolean placeVariant(WorldGenLevel level, BlockPos center, int variant, int rotation) {
    var shape = shape(variant, rotation);
    var supportColumns = new LinkedHashMap<BlockPos,Integer>();
    int minSupport = Integer.MAX_VALUE, maxSupport = Integer.MIN_VALUE;
    for (var pos : shape.keySet()) {
        // Only the bottoms of the rib legs sit at relative height -2, so these columns are the
        // supports.
        if (pos.getY() != -2) continue;
        int support = surfaceY(level, center.getX() + pos.getX(), center.getZ() + pos.getZ());
        if (support == Integer.MIN_VALUE) return false;
        supportColumns.put(pos, support);
        minSupport = Math.min(minSupport, support);
        maxSupport = Math.max(maxSupport, support);
    }
    // The supports may differ by at most four blocks. fittedY is their midpoint rounded up:
    // supports 60 and 63 give 62.
    if (supportColumns.isEmpty() || maxSupport - minSupport > 4) return false;
    int fittedY = (minSupport + maxSupport + 1) / 2;
    if (Math.abs(fittedY - center.getY()) > 3) return false;
    center = new BlockPos(center.getX(), fittedY, center.getZ());
    // Bridge intentionally elevated ribs down to the terrain.
    for (var elevated : supportColumns.entrySet()) {
        int x = center.getX() + elevated.getKey().getX(), z = center.getZ() + elevated.getKey().getZ();
        // Each support needs ground in the two blocks below its surface block.
        for (int ground = 1; ground <= 2; ground++) if (!SiftLandmarkTerrain.isGround(level.getBlockState(new BlockPos(x, elevated.getValue() - ground, z)))) return false;
        // The leg is then extended from two below the surface up to just under the foot. With
        // center 62 and support 60, it adds relative -4 and -3 (absolute 58 and 59). A support at
        // the center height or above adds nothing.
        for (int y = elevated.getValue() - center.getY() - 2; y < -2; y++) shape.put(new BlockPos(elevated.getKey().getX(), y, elevated.getKey().getZ()), Direction.Axis.Y);
    }
    int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
    Set<BlockPos> terrainClaims = new HashSet<>(); Map<BlockPos, int[]> terrainYRange = new LinkedHashMap<>();
    // Every voxel is checked before any block is written, so a rejection leaves the world
    // unchanged; terrainClaims limits the biome check to once per column.
    for (var entry : shape.entrySet()) {
        var pos = center.offset(entry.getKey()); var column = new BlockPos(pos.getX(), 0, pos.getZ());
        if (!level.ensureCanWrite(pos) || SiftTerrainFeatureMemory.isProtectedTerrain(pos.getX(), pos.getY(), pos.getZ())) return false;
        if (terrainClaims.add(column) && !TheSiftDimension.isOrganicDesert(SiftCaveHabitat.surfaceBiome(level, pos.getX(), pos.getZ()))) return false;
        var current = level.getBlockState(pos);
        if (!current.getFluidState().isEmpty() || current.is(Blocks.BONE_BLOCK)) return false;
        if (!current.isAir() && !SiftLandmarkTerrain.isGround(current) && !organicPlant(current)) return false;
        // Upper arch voxels must never replace natural ground.
        if (entry.getKey().getY() >= 3 && SiftLandmarkTerrain.isGround(current)) return false;
        minX = Math.min(minX, pos.getX()); maxX = Math.max(maxX, pos.getX());
        minZ = Math.min(minZ, pos.getZ()); maxZ = Math.max(maxZ, pos.getZ());
        var range = terrainYRange.computeIfAbsent(column, ignored -> new int[] { Integer.MAX_VALUE, Integer.MIN_VALUE });
        range[0] = Math.min(range[0], pos.getY()); range[1] = Math.max(range[1], pos.getY());
    }
    // The reservation is the bounding box widened by two blocks each side.
    if (!SiftFeaturePlacementGuard.tryReserveSolid(minX - 2, minZ - 2, maxX + 2, maxZ + 2)) return false;
    for (var entry : shape.entrySet()) {
        level.setBlock(center.offset(entry.getKey()), Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, entry.getValue()), Block.UPDATE_CLIENTS);
    }
    // Each column is protected from its lowest to its highest bone.
    for (var terrain : terrainYRange.entrySet()) SiftTerrainFeatureMemory.protectTerrain(terrain.getKey().getX(), terrain.getKey().getZ(), terrain.getValue()[0], terrain.getValue()[1]);
    return true;
}

private static boolean organicPlant(BlockState state) {
    // Sculk plants may be replaced; any other decoration makes the fossil try another location.
    return state.is(ModBlocks.GRIM_BUSH)
            || state.is(ModBlocks.HEALTHY_SCULK_SPROUTS)
            || state.is(ModBlocks.DRY_HEALTHY_SCULK_SPROUTS)
            || state.is(ModBlocks.HEALTHY_SCULK_CARTILAGE_SPROUT);
}

private static int surfaceY(WorldGenLevel level, int x, int z) {
    // The scan goes at most 17 blocks down from one below the WORLD_SURFACE_WG height. It stops at
    // minY + 2, so y - 2 of a result is still inside the world. Air and replaceable plants are
    // skipped. Fluid, bone or any other block gives Integer.MIN_VALUE, which both callers treat as
    // no usable surface.
    int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
    var cursor = new BlockPos.MutableBlockPos(x, top, z);
    for (int y = top; y >= Math.max(level.getMinY() + 2, top - 16); y--) {
        cursor.setY(y); var state = level.getBlockState(cursor);
        if (!state.getFluidState().isEmpty() || state.is(Blocks.BONE_BLOCK)) return Integer.MIN_VALUE;
        if (SiftLandmarkTerrain.isGround(state)) return y;
        if (!state.isAir() && !organicPlant(state)) return Integer.MIN_VALUE;
    }
    return Integer.MIN_VALUE;
}

public static Map<BlockPos, Direction.Axis> shape(int variant, int rotation) {
    var result = new LinkedHashMap<BlockPos, Direction.Axis>();
    // variant % 4 sets both the pair count (3–6) and the arch height (5–8); variant / 4 sets the
    // width (3–5). Four pairs give span 9, a spine from z = -4 to 5, and ribs at -4, -1, 2 and 5.
    int pairs = 3 + variant % 4, width = 3 + variant / 4, height = 5 + variant % 4;
    int span = (pairs - 1) * 3;
    // spine along z, with a pair of arched ribs every third block
    for (int z = -span / 2; z <= span - span / 2; z++) {
        put(result, 0, 0, z, Direction.Axis.Z, rotation);
    }
    for (int rib = 0; rib < pairs; rib++) {
        int z = rib * 3 - span / 2;
        // End ribs are scaled to 0.8 but kept at least 2 wide and 4 high: width 3 becomes
        // round(2.4) = 2.
        double amount = rib == 0 || rib == pairs - 1 ? 0.8 : 1.0;
        int halfWidth = Math.max(2, (int) Math.round(width * amount));
        int arcHeight = Math.max(4, (int) Math.round(height * amount));
        for (int side : new int[]{-1, 1}) {
            for (int y = -2; y <= 0; y++) put(result, side * halfWidth, y, z, Direction.Axis.Y, rotation);
            int x = side * halfWidth, y = 0; int segments = arcHeight * 4;
            // Variants 8 and up cut a rib side short once i passes 72% of its segments, whenever
            // (rib + side + variant) % 3 == 0.
            for (int i = 1; i <= segments && !(variant >= 8 && (rib + side + variant) % 3 == 0 && i > segments * 0.72); i++) {
                // t runs only to 1.28 radians, so each side rises from its leg top and bends
                // inward: half-width 3 and height 6 end near x = ±1, y = 6. Steps climb first and
                // then move sideways, so consecutive voxels stay connected.
                double t = 1.28 * i / segments;
                int nx = (int) Math.round(side * halfWidth * Math.cos(t));
                // The upper-half shift adds 1 to x on both sides, so the arch leans toward +x.
                int ny = (int) Math.round(arcHeight * Math.sin(t));
                // some variants shift the upper half of each arch by one block
                if (variant % 3 == 1 && ny > arcHeight / 2) nx += 1;
                while (y < ny) put(result, x, ++y, z, Direction.Axis.Y, rotation);
                while (x != nx) put(result, (x += Integer.signum(nx - x)), y, z, Direction.Axis.X, rotation);
            }
        }
    }
    return result;
}

/**
 * Each step turns (x, z) a quarter to (-z, x): (2, 5) at rotation 1 becomes (-5, 2). Odd rotations
 * swap the X and Z axes, and a later put at the same offset replaces the earlier axis.
 */
private static void put(Map<BlockPos, Direction.Axis> shape, int x, int y, int z, Direction.Axis axis, int rotation) {
    int rx = x, rz = z;
    for (int i = 0; i < rotation; i++) { int old = rx; rx = -rz; rz = old; }
    if ((rotation & 1) != 0 && axis != Direction.Axis.Y) axis = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    shape.put(new BlockPos(rx, y, rz), axis);
}
}
