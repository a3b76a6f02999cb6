/*
 * Carves an ichor ravine channel through a chunk, then tries to build a small flight of ichor
 * pools stepping down from one another. place always runs fillRavines first, then tests up to 22
 * random floor spots near the chunk middle, passing each to placeTerraces until one succeeds.
 * placeTerraces lays out its pools either fanned away from a nearby rock wall or radially around a
 * central pool. It merges them into one column plan, checks every column and reserves the area
 * before writing any block. Both paths record ravine banks and protected columns in
 * SiftTerrainFeatureMemory, and fillRavines reads that memory back when it handles later chunks.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class SiftIchorTerracesFeature implements Feature {
    /**
     * The feature has no configuration, so the codec is a unit codec that builds a fresh instance.
     */
    public static final MapCodec<SiftIchorTerracesFeature> CODEC = MapCodec.unit(SiftIchorTerracesFeature::new);

    @Override
    public MapCodec<SiftIchorTerracesFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // The ravine result is kept so that place still reports a change when no terrace is built
        // but the ravine carving wrote blocks.
        boolean changed = fillRavines(level, origin);

        // Masking with ~15 rounds down to the chunk corner, so x 37 gives 32 and x -5 gives -16.
        int minX = origin.getX() & ~15;
        int minZ = origin.getZ() & ~15;
        for (int attempt = 0; attempt < 22; attempt++) {
            // Candidate centres stay within columns minX+5 to minX+10, near the chunk middle,
            // which leaves room for pools and rims that reach well past the centre.
            int x = minX + 5 + random.nextInt(6);
            int z = minZ + 5 + random.nextInt(6);
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
            // The heightmap value is one above the top block. The search therefore starts at least
            // 12 blocks below the surface, and never above y 70.
            int upper = Math.min(70, top - 12);
            // This asks for ground with 9 open cells above it, searching down to y 14. A miss
            // returns Integer.MIN_VALUE, which the y < 14 test rejects.
            int y = findFloor(level, x, z, upper, 14, 9);
            // The first attempts only accept spots that lean against a rock wall.
            if (y < 14 || SiftFeaturePlacementGuard.intersectsPortal(new BlockPos(x, y, z), 6)
                    || SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(x, y, z), 2)
                    || attempt < 10 && Double.isNaN(wallDirection(level,
                    SiftWorldgenBounds.aroundWithNeighbourMargin(origin), new BlockPos(x, y, z)))) {
                continue;
            }
            // The first successful placement ends the loop. A failed placement writes nothing, so
            // the next attempt starts from untouched terrain.
            if (placeTerraces(level, random, new BlockPos(x, y, z), origin)) {
                return true;
            }
        }
        return changed;
    }

    /**
     * This is the highest y that the ravine fills with ichor. Cut cells above it become air.
     */
    private static final int RAVINE_WATER_Y = 44;

    // Carves the ichor ravine channel through this chunk, fading it out near protected or low terrain.
    static boolean fillRavines(WorldGenLevel level, BlockPos origin) {
        int minX = origin.getX() & ~15;
        int minZ = origin.getZ() & ~15;
        boolean changed = false;
        // The shape is seeded only from the world seed, so every chunk samples the same channel
        // and the cuts line up across chunk borders.
        SiftIchorRavineShape shape = new SiftIchorRavineShape(level.getSeed());
        boolean marked = false;
        // This pre-scan returns false early when no column of the chunk touches the channel. That
        // skips building the terrain view and sampling 1024 banks.
        for (int x = minX; x < minX + 16 && !marked; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                if (shape.sampleWithLining(x, z) != null) {
                    marked = true;
                    break;
                }
            }
        }
        if (!marked) {
            return false;
        }
        SiftStrataSupportShape.Terrain base = SiftStrataSupportFeature.terrainView(level,
                SiftWorldgenBounds.aroundWithNeighbourMargin(origin));
        // The wrapper forwards every query to the base view. Its protectedRock also treats columns
        // that earlier features stored as protected as off limits, such as earlier terraces.
        SiftStrataSupportShape.Terrain terrain = new SiftStrataSupportShape.Terrain() {
            @Override
            public boolean ground(int x, int y, int z) {
                return base.ground(x, y, z);
            }

            @Override
            public boolean air(int x, int y, int z) {
                return base.air(x, y, z);
            }

            @Override
            public int surfaceY(int x, int z) {
                return base.surfaceY(x, z);
            }

            @Override
            public boolean canSample(int x, int z) {
                return base.canSample(x, z);
            }

            @Override
            public boolean protectedRock(int x, int y, int z) {
                return base.protectedRock(x, y, z) || SiftTerrainFeatureMemory.isProtectedTerrain(x, y, z);
            }
        };
        BlockState ichor = ModFluids.ICHOR_BLOCK.defaultBlockState();
        BlockState rock = ModBlocks.SIFTSLATE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        SiftIchorRavineShape.BankSampler sampler = new SiftIchorRavineShape.BankSampler(terrain);
        // The 32 by 32 grid covers the chunk plus 8 columns on each side. Chunk columns sit at
        // indices 8 to 23, so the 17 by 17 edge search below stays within 0 to 31.
        int[][] banks = new int[32][32];
        for (int ox = 0; ox < 32; ox++) {
            for (int oz = 0; oz < 32; oz++) {
                int x = minX + ox - 8;
                int z = minZ + oz - 8;
                // A bank height that an earlier chunk remembered is reused when the rock just
                // under it is not protected. Otherwise it is sampled again, which keeps
                // neighbouring chunks cutting to the same bank. Integer.MIN_VALUE means nothing is
                // recorded.
                int known = SiftTerrainFeatureMemory.ravineBank(x, z);
                banks[ox][oz] = known != Integer.MIN_VALUE && !terrain.protectedRock(x, known - 1, z) ? known
                        : sampler.find(x, z);
            }
        }
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                SiftIchorRavineShape.Cut cut = shape.sampleWithLining(x, z);
                if (cut == null) {
                    continue;
                }
                int bx = x - minX + 8;
                int bz = z - minZ + 8;
                int bank = banks[bx][bz];
                // Columns whose bank is below 49, or whose bank cell is protected, are left uncut.
                if (bank < 49 || SiftTerrainFeatureMemory.isProtectedTerrain(x, bank, z)) {
                    continue;
                }
                // The edge distance starts as the clearance from guarded areas, capped at 8. It
                // then drops to the distance of the nearest low bank within 8 columns.
                double edge = SiftFeaturePlacementGuard.clearance(x, z, 8.0);
                for (int ox = -8; ox <= 8; ox++) {
                    for (int oz = -8; oz <= 8; oz++) {
                        double distance = Math.hypot(ox, oz);
                        if (distance < edge && banks[bx + ox][bz + oz] < 49) {
                            edge = distance;
                        }
                    }
                }
                // Smoothstep the cut depth towards the nearest low bank or guarded area.
                double edgeT = Math.max(0.0, Math.min(1.0, (edge - 1.0) / 7.0));
                // For example, edge 4.5 gives edgeT 0.5 and a smoothstep of 0.5, so bank 60 with a
                // cut floor of 40 gives floor 60 - 10 = 50. At edge 1 or less the floor equals the
                // bank, so there is no cut; at 8 or more the cut reaches full depth.
                int floor = bank - (int) Math.floor((bank - cut.floorY(bank)) * edgeT * edgeT * (3.0 - 2.0 * edgeT));
                if (floor >= bank) {
                    // On an uncut lining column away from the edge, replaceable non-ground cells
                    // from y 41 to 45 are filled with siftslate.
                    if (edge > 1.0 && cut.distance() >= cut.radius()) {
                        for (int y = 41; y <= RAVINE_WATER_Y + 1; y++) {
                            mutable.set(x, y, z);
                            BlockState state = level.getBlockState(mutable);
                            if (!SiftLandmarkTerrain.isGround(state) && SiftLandmarkTerrain.canReplace(state)
                                    && level.ensureCanWrite(mutable)) {
                                level.setBlock(mutable, rock, Block.UPDATE_CLIENTS);
                            }
                        }
                    }
                    continue;
                }
                if (floor < bank) {
                    // Floor and bank are stored so that ravineBank can return this bank to later
                    // chunks.
                    SiftTerrainFeatureMemory.ravine(x, z, floor, bank);
                }
                // Up to four cells at and below the floor, never below y 14, become siftslate
                // where they are not already ground, giving the channel a solid bed.
                for (int y = Math.max(14, floor - 3); y <= floor; y++) {
                    mutable.set(x, y, z);
                    if (level.ensureCanWrite(mutable)
                            && !SiftLandmarkTerrain.isGround(level.getBlockState(mutable))) {
                        level.setBlock(mutable, rock, Block.UPDATE_CLIENTS);
                    }
                }
                // For example, floor 40 and bank 55 give ichor in cells 41 to 44 and air in cells
                // 45 to 55. Only replaceable cells change, and only those writes set changed.
                for (int y = floor + 1; y <= bank; y++) {
                    mutable.set(x, y, z);
                    BlockState state = level.getBlockState(mutable);
                    if (SiftLandmarkTerrain.canReplace(state) && level.ensureCanWrite(mutable)) {
                        level.setBlock(mutable, y <= RAVINE_WATER_Y ? ichor : air, Block.UPDATE_CLIENTS);
                        changed = true;
                    }
                }
                if (floor >= bank) {
                    continue;
                }
                // Up to three cells above the bank are cleared when they are replaceable,
                // non-ground and hold no fluid.
                for (int y = bank + 1; y <= bank + 3; y++) {
                    mutable.set(x, y, z);
                    BlockState state = level.getBlockState(mutable);
                    if (!SiftLandmarkTerrain.canReplace(state) || SiftLandmarkTerrain.isGround(state)
                            || !state.getFluidState().isEmpty() || !level.ensureCanWrite(mutable)) {
                        continue;
                    }
                    level.setBlock(mutable, air, Block.UPDATE_CLIENTS);
                }
            }
        }
        return changed;
    }

    /**
     * Nothing is written until all columns pass their checks and the carver reservation succeeds,
     * so a false result leaves the level untouched.
     */
    private static boolean placeTerraces(
            WorldGenLevel level, RandomSource random, BlockPos center, BlockPos origin) {
        SiftWorldgenBounds bounds = SiftWorldgenBounds.aroundWithNeighbourMargin(origin);
        // Each pool's salt sets the phase of its outline wobble in poolDistance.
        long salt = random.nextLong();
        double wall = wallDirection(level, bounds, center);
        // exposed means a wall column was found 5 to 10 blocks away, and angle then points towards
        // that wall.
        boolean exposed = !Double.isNaN(wall);
        double angle = exposed ? wall : random.nextDouble() * Math.PI * 2.0;
        double forwardX = Math.cos(angle);
        double forwardZ = Math.sin(angle);
        List<Pool> pools = new ArrayList<>();
        if (exposed) {
            // Heights fall from 5 to 0, from the pool nearest the wall to the two pools farthest
            // away. Downstream indices chain 0 to 1 to 3 and 2 to 4, while 3 and 4 end the chain
            // with -1.
            pools.add(pool(center, forwardX, forwardZ, 3.0, 0.0, 5, 3.8, salt, 1));
            pools.add(pool(center, forwardX, forwardZ, -2.0, -3.5, 3, 4.0, salt ^ 0x71aL, 3));
            pools.add(pool(center, forwardX, forwardZ, -2.0, 3.5, 2, 3.9, salt ^ 0x91bL, 4));
            pools.add(pool(center, forwardX, forwardZ, -7.0, -4.0, 1, 3.7, salt ^ 0x138cL, -1));
            pools.add(pool(center, forwardX, forwardZ, -7.0, 3.5, 0, 3.8, salt ^ 0x191dL, -1));
        } else {
            // The central pool sits 6 high and drains to index 1. Inner pools 1 to 4 sit about 6
            // blocks out at quarter turns and drain to outer pools 5 to 8 in the same lane. The
            // outer pools, about 10 blocks out, end every chain.
            pools.add(pool(center, forwardX, forwardZ, 0.0, 0.0, 6, 3.7 + random.nextDouble() * 0.4, salt, 1));
            int[] heights = {3, 4, 2, 3};
            for (int i = 0; i < 4; i++) {
                double lane = angle + i * Math.PI / 2.0 + (random.nextDouble() - 0.5) * 0.25;
                pools.add(pool(center, Math.cos(lane), Math.sin(lane), 5.8 + random.nextDouble() * 0.6,
                        0.0, heights[i], 3.5 + random.nextDouble() * 0.6, salt ^ 0x138cL * (i + 1), 5 + i));
            }
            for (int i = 0; i < 4; i++) {
                double lane = angle + i * Math.PI / 2.0 + 0.2 + (random.nextDouble() - 0.5) * 0.3;
                pools.add(pool(center, Math.cos(lane), Math.sin(lane), 10.0 + random.nextDouble() * 0.8,
                        0.0, i == 1 ? 1 : 0, 3.2 + random.nextDouble() * 0.6,
                        salt ^ 0x191dL * (i + 1), -1));
            }
        }

        // Columns are keyed by x and z with y 0. The linked map keeps insertion order, so the
        // later write loop runs in the same order every time.
        Map<Long, PoolColumn> columns = new LinkedHashMap<>();
        for (Pool pool : pools) {
            // The scan reaches five blocks past the radius to cover the sloping rim band.
            int reach = (int) Math.ceil(pool.radius() + 5.0);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    double edge = poolDistance(dx, dz, pool);
                    // poolDistance is squared and normalised, so its square root is the fraction
                    // of the wobbly radius. Multiplying by the radius gives blocks measured along
                    // the outline.
                    double rimT = Math.sqrt(edge);
                    double distance = rimT * pool.radius();
                    if (distance > pool.radius() + 5.0) {
                        continue;
                    }
                    int x = pool.x() + dx;
                    int z = pool.z() + dz;
                    // One column outside the writable bounds rejects the whole layout rather than
                    // clipping it.
                    if (!bounds.contains(x, z)) {
                        return false;
                    }
                    int floor = findFloor(level, x, z, center.getY() + 8, center.getY() - 5, 3);
                    // A column inside a wall takes the centre height as its floor. It is later
                    // kept as rock instead of being carved.
                    boolean wallFace = exposed && solidWall(level, x, center.getY(), z);
                    if (wallFace) {
                        floor = center.getY();
                    }
                    if (floor == Integer.MIN_VALUE || !supported(level, x, floor, z)) {
                        return false;
                    }
                    boolean core = distance <= pool.radius();
                    // Only cells more than 1.1 inside the edge hold water. The rest of the core
                    // forms a dry ring one block above the water.
                    boolean water = core && distance < pool.radius() - 1.1;
                    int top;
                    if (core) {
                        top = pool.waterY() + (water ? 0 : 1);
                    } else {
                        // Outside the pool the rim slopes smoothly back down to the terrain.
                        double t = (distance - pool.radius()) / 5.0;
                        // For example, a distance of radius + 2.5 gives t 0.5 and falloff 0.5, so
                        // water one block above the floor plus four gives top = floor + 2.
                        double falloff = 1.0 - t * t * (3.0 - 2.0 * t);
                        top = floor + (int) Math.round(Math.max(0, pool.waterY() + 1 - floor) * falloff);
                    }
                    // A core column whose terrain stands more than two blocks above its pool top
                    // would bury the pool, so the layout is rejected.
                    if (floor > top + 2 && !wallFace && core) {
                        return false;
                    }
                    // Rim columns that would not rise above the existing floor are dropped from
                    // the plan.
                    if (!core && top <= floor) {
                        continue;
                    }
                    int bed = pool.waterY() - 2;
                    if (water && wallFace) {
                        water = false;
                    }
                    long columnKey = BlockPos.asLong(x, 0, z);
                    PoolColumn existing = columns.get(columnKey);
                    PoolColumn column = new PoolColumn(x, z, floor, bed, top, water, core, wallFace);
                    // Where pools overlap, a core column replaces a rim column. Between columns of
                    // the same kind, the higher top wins.
                    if (existing == null || core && !existing.core()
                            || core == existing.core() && top > existing.top()) {
                        columns.put(columnKey, column);
                    }
                }
            }
        }
        for (Pool pool : pools) {
            // Each pool needs at least 7 water columns at its own level inside its radius.
            // Overlaps won by a higher pool can push a pool below that count.
            long waterCount = columns.values().stream()
                    .filter(column -> column.water() && column.top() == pool.waterY())
                    .filter(column -> Math.hypot(column.x() - pool.x(), column.z() - pool.z()) < pool.radius())
                    .count();
            if (waterCount < 7) {
                return false;
            }
        }
        // The water count check guarantees the map is non-empty here, so orElseThrow cannot fire.
        // These bounds form the box handed to tryReserveCarver.
        int minX = columns.values().stream().mapToInt(PoolColumn::x).min().orElseThrow();
        int minZ = columns.values().stream().mapToInt(PoolColumn::z).min().orElseThrow();
        int maxX = columns.values().stream().mapToInt(PoolColumn::x).max().orElseThrow();
        int maxZ = columns.values().stream().mapToInt(PoolColumn::z).max().orElseThrow();
        for (PoolColumn column : columns.values()) {
            int baseLevel = Math.min(column.floor() - 1, column.bed() - 1);
            int top = Math.max(column.floor(), column.top());
            // Every cell from below the bed to three above the top must be writable, replaceable,
            // free of fluid and not a support. Non-wall columns also need open cells above their
            // top.
            for (int y = baseLevel; y <= top + 3; y++) {
                BlockPos target = new BlockPos(column.x(), y, column.z());
                BlockState state = level.getBlockState(target);
                if (!level.ensureCanWrite(target) || !SiftLandmarkTerrain.canReplace(state)
                        || !state.getFluidState().isEmpty()
                        || SiftTerrainFeatureMemory.isSupport(column.x(), y, column.z())) {
                    return false;
                }
                if (!column.wall() && y > top && SiftLandmarkTerrain.isGround(state)) {
                    return false;
                }
            }
        }
        // A refused reservation aborts the layout before any block is written.
        if (!SiftFeaturePlacementGuard.tryReserveCarver(minX, minZ, maxX, maxZ)) {
            return false;
        }

        BlockState rock = ModBlocks.SIFTSLATE.defaultBlockState();
        boolean lush = TheSiftDimension.isOvergrownBiome(level.getBiome(center));
        BlockState rim = (lush ? ModBlocks.HEALTHY_SCULK : ModBlocks.DRY_HEALTHY_SCULK).defaultBlockState();
        BlockState ichor = ModFluids.ICHOR_BLOCK.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        List<BlockPos> shores = new ArrayList<>();
        for (PoolColumn column : columns.values()) {
            int cavityTop = column.top();
            // The columns are stored in memory before writing, so the ravine's protectedRock and
            // other features treat them as protected.
            SiftTerrainFeatureMemory.excludeRibs(column.x(), column.z(),
                    column.floor() - 3, cavityTop + 3);
            SiftTerrainFeatureMemory.protectTerrain(column.x(), column.z(),
                    column.floor() - 3, cavityTop + 3);
            if (!column.wall()) {
                // The cleared air reaches at least three above the top, or floor + 2 when the
                // terrain stands higher.
                for (int y = cavityTop + 1; y <= Math.max(column.floor() + 2, cavityTop + 3); y++) {
                    level.setBlock(new BlockPos(column.x(), y, column.z()), air, Block.UPDATE_CLIENTS);
                }
            }
            // For water level 50 the bed is 48: a water column gets rock up to 48 and ichor at 49
            // and 50. A dry core column with top 51 gets rock below 51 and the rim block at 51.
            // Wall columns keep their existing ground.
            for (int y = Math.min(column.floor() - 1, column.bed()); y <= cavityTop; y++) {
                BlockPos target = new BlockPos(column.x(), y, column.z());
                if (column.wall() && SiftLandmarkTerrain.isGround(level.getBlockState(target))) {
                    continue;
                }
                BlockState state = column.water() && y > column.bed() ? ichor
                        : y == cavityTop ? rim : rock;
                level.setBlock(target, state, Block.UPDATE_CLIENTS);
            }
            // Only the dry core ring counts as shore for the decoration pass.
            if (column.core() && !column.water() && !column.wall()) {
                shores.add(new BlockPos(column.x(), cavityTop, column.z()));
            }
        }
        // Let each pool spill over its rim towards the next lower pool.
        for (Pool pool : pools) {
            if (pool.downstream() < 0) {
                continue;
            }
            Pool lower = pools.get(pool.downstream());
            double reach = Math.hypot(lower.x() - pool.x(), lower.z() - pool.z());
            // A radius of 3.8 gives steps 1 to 4. Each step puts one ichor cell at the pool's
            // water level along the line towards the lower pool, notching through the rim.
            for (int step = Math.max(1, (int) pool.radius() - 2); step <= Math.ceil(pool.radius()); step++) {
                BlockPos spill = new BlockPos(
                        pool.x() + (int) Math.round((lower.x() - pool.x()) * step / reach),
                        pool.waterY(),
                        pool.z() + (int) Math.round((lower.z() - pool.z()) * step / reach));
                PoolColumn column = columns.get(BlockPos.asLong(spill.getX(), 0, spill.getZ()));
                // A notch is written only on a planned, non-wall column whose top is at most one
                // above the water.
                if (column != null && !column.wall() && column.top() <= pool.waterY() + 1
                        && level.ensureCanWrite(spill)) {
                    level.setBlock(spill.above(), air, Block.UPDATE_CLIENTS);
                    level.setBlock(spill, ichor, Block.UPDATE_CLIENTS);
                    // The scheduled fluid tick lets the notched ichor start flowing towards the
                    // lower pool.
                    level.scheduleTick(spill, ichor.getFluidState().getType(), 5);
                }
            }
        }
        SiftSurfaceDecorator.decorateLakeShore(level, random, shores, 2);
        return true;
    }

    private static boolean solidWall(WorldGenLevel level, int x, int y, int z) {
        // All eleven cells from two below to eight above must be ground and not a recorded
        // support.
        for (int dy = -2; dy <= 8; dy++) {
            if (!SiftLandmarkTerrain.isGround(level.getBlockState(new BlockPos(x, y + dy, z)))
                    || SiftTerrainFeatureMemory.isSupport(x, y + dy, z)) {
                return false;
            }
        }
        return true;
    }

    private static double wallDirection(WorldGenLevel level, SiftWorldgenBounds bounds, BlockPos center) {
        // Rings are scanned from 5 out to 10 in 16 directions 22.5 degrees apart, so the nearest
        // wall wins. NaN means no wall was found inside the bounds.
        for (int distance = 5; distance <= 10; distance++) {
            for (int direction = 0; direction < 16; direction++) {
                double angle = direction * Math.PI / 8.0;
                int x = center.getX() + (int) Math.round(Math.cos(angle) * distance);
                int z = center.getZ() + (int) Math.round(Math.sin(angle) * distance);
                if (bounds.contains(x, z) && solidWall(level, x, center.getY(), z)) {
                    return angle;
                }
            }
        }
        return Double.NaN;
    }

    private static Pool pool(BlockPos center, double forwardX, double forwardZ, double forward, double side,
            int height, double radius, long salt, int downstream) {
        // Local forward and side offsets are rotated into world axes. With forward (1, 0), forward
        // 3 and side 0, the pool sits three blocks east of the centre.
        return new Pool(
                center.getX() + (int) Math.round(forwardX * forward - forwardZ * side),
                center.getZ() + (int) Math.round(forwardZ * forward + forwardX * side),
                center.getY() + height, radius, salt, downstream);
    }

    // Squared normalised distance from the pool centre, with a wobbly, slightly oval outline.
    private static double poolDistance(int dx, int dz, Pool pool) {
        double angle = Math.atan2(dz, dx);
        double phase = SiftTerrainShapeNoise.unit(pool.salt()) * Math.PI * 2.0;
        double outline = 1.0 + 0.07 * Math.sin(angle * 5.0 + phase)
                + 0.035 * Math.sin(angle * 9.0 - phase);
        // With an outline factor of 1 and radius 3.8, the point dx 3, dz 0 gives 9 / 14.44, about
        // 0.62. The 1.08 weight on dz pulls the outline in slightly along z.
        return (dx * dx + dz * dz * 1.08) / (pool.radius() * pool.radius() * outline * outline);
    }

    /**
     * The first ground block going down that has clearance open cells above it is returned. Open
     * cells must not be ground, must hold no fluid and must be replaceable. Integer.MIN_VALUE
     * means no such block exists.
     */
    private static int findFloor(WorldGenLevel level, int x, int z, int from, int floor, int clearance) {
        for (int y = from; y >= floor; y--) {
            BlockPos ground = new BlockPos(x, y, z);
            if (!SiftLandmarkTerrain.isGround(level.getBlockState(ground))) {
                continue;
            }
            boolean clear = true;
            for (int step = 1; step <= clearance; step++) {
                BlockState state = level.getBlockState(ground.above(step));
                if (SiftLandmarkTerrain.isGround(state) || !state.getFluidState().isEmpty()
                        || !SiftLandmarkTerrain.canReplace(state)) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean supported(WorldGenLevel level, int x, int y, int z) {
        // The floor cell and the two cells under it must all be ground.
        for (int step = 0; step < 3; step++) {
            if (!SiftLandmarkTerrain.isGround(level.getBlockState(new BlockPos(x, y - step, z)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * downstream is the index of the lower pool in the pools list, or -1 when the pool drains
     * nowhere.
     */
    private record Pool(int x, int z, int waterY, double radius, long salt, int downstream) {
    }

    /**
     * bed is two below the pool's water level, and wall marks columns kept as existing rock.
     */
    private record PoolColumn(int x, int z, int floor, int bed, int top, boolean water,
                              boolean core, boolean wall) {
    }
}
