/*
 * Places the mod's registered world features into the test host's Sift level and checks the blocks
 * they write, the landmarks they record and the terrain memory they update. Each test first builds
 * terrain with fill and picks a biome, then places a feature by id with a fixed random seed. The
 * last four tests call the shape helpers directly, through a Terrain adapter backed by a lambda
 * instead of the level. setUp and tearDown keep tests apart: they empty the level's block maps,
 * snapshot the landmark tracker so only positions a test added are forgotten, and reset terrain
 * memory.
 */
package evvomex.thesift.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftLandmarkFeaturesTest {
    /**
     * Chunk-aligned base coordinate: 160 is chunk 10, so C & ~15 == C and features placed at C
     * start on a chunk corner.
     */
    private static final int C = 160;
    private static final SiftLandmarkTracker.Kind SHELTER = SiftLandmarkTracker.Kind.SOULSHALE_SHELTER;
    private static final SiftLandmarkTracker.Kind PENDING = SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_PENDING;
    private MinecraftServer server;
    private ServerLevel level;
    private Holder<Biome> biome;

    /**
     * Tracker contents per kind before the test, so tearDown can tell which positions the test
     * added.
     */
    private final Map<SiftLandmarkTracker.Kind, List<BlockPos>> recorded = new HashMap<>();

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.getLevel(TheSiftDimension.LEVEL_KEY);
        biome = level.biome;
        // The host level keeps blocks in plain maps, so clearing them gives an empty world, and
        // assertions that stream over every stored block see only what this test and the feature
        // wrote.
        level.blocks.clear();
        level.blockEntities.clear();
        level.entities.clear();
        SiftTerrainFeatureMemory.clear();
        biome(TheSiftDimension.SIFT_WASTES);
        // Snapshots are taken after clearing terrain memory but before any placement, so every
        // later tracker entry came from this test.
        for (SiftLandmarkTracker.Kind kind : List.of(SHELTER, PENDING)) recorded.put(kind, SiftLandmarkTracker.snapshot(kind));
    }

    @AfterEach
    void tearDown() {
        recorded.forEach((kind, before) -> {
            // Forgets only positions missing from the snapshot, leaving landmarks recorded outside
            // the test in place.
            for (BlockPos pos : SiftLandmarkTracker.snapshot(kind)) if (!before.contains(pos)) SiftLandmarkTracker.forget(kind, pos);
        });
        for (int n = 1; n <= 12; n++) server.getStructureManager().templates.remove(id("soulshale_shelter_" + n));
        level.blocks.clear();
        level.blockEntities.clear();
        level.biome = biome;
        SiftTerrainFeatureMemory.clear();
        // Reloads terrain memory from the server after clearing it, so the next test starts from
        // the stored state.
        SiftTerrainFeatureMemory.initialize(server);
    }

    @Test
    void strataSupportClearsAFloatingIslandAndGrowsARecordedPillarUnderAnOverhang() {
        // The anchor comes from a salt of the seed and cell (7, 7); & ~15 rounds it down to its
        // chunk corner, e.g. ax 1237 gives minX 1232.
        long salt = SiftStrataSupportShape.salt(level.getSeed(), 7, 7);
        int ax = SiftStrataSupportShape.anchorX(salt, 7), az = SiftStrataSupportShape.anchorZ(salt, 7);
        int minX = ax & ~15, minZ = az & ~15;
        // A floor slab at 40 to 42 and an overhang at 80 to 82 around the anchor; the asserted
        // ground at y 60 lies in the gap between them.
        fill(ModBlocks.SIFTSLATE, ax - 9, 40, az - 9, ax + 9, 42, az + 9);
        fill(ModBlocks.SIFTSLATE, ax - 9, 80, az - 9, ax + 9, 82, az + 9);
        // A detached 3 by 2 by 3 lump of 18 blocks near the chunk corner, the floating island the
        // feature is expected to clear.
        fill(ModBlocks.SIFTSLATE, minX + 1, 100, minZ + 1, minX + 3, 101, minZ + 3);
        assertTrue(place("strata_support", RandomSource.create(1), new BlockPos(ax, 64, az)));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(minX + 1, 100, minZ + 1), new BlockPos(minX + 3, 101, minZ + 3)))
            assertTrue(level.getBlockState(pos).isAir());
        assertTrue(SiftLandmarkTerrain.isGround(at(ax, 60, az)));
        assertTrue(SiftTerrainFeatureMemory.isSupport(ax, 60, az));
    }

    @Test
    void ichorTerracesBuildSpillingPoolsAgainstACaveWall() {
        // A cave floor at 38 to 40 running up to x C + 14, then a wall from C + 15 to C + 22
        // rising to 48 for the terraces to stack against.
        fill(ModBlocks.SIFTSLATE, C - 16, 38, C - 16, C + 14, 40, C + 31);
        fill(ModBlocks.SIFTSLATE, C + 15, 38, C - 16, C + 22, 48, C + 31);
        fill(ModBlocks.SIFTSLATE, C + 5, 53, C + 5, C + 10, 53, C + 10);
        assertTrue(place("ichor_terraces", RandomSource.create(1), new BlockPos(C, 40, C)));
        long ichor = level.blocks.values().stream().filter(state -> state.is(ModFluids.ICHOR_BLOCK)).count();
        // Counts every ichor block in the level; the level was empty, so all of them came from
        // this placement.
        assertTrue(ichor >= 35, "five pools of at least seven ichor columns");
        assertTrue(any(ModBlocks.DRY_HEALTHY_SCULK));
        // A spill is an ichor block resting on siftslate with air above it, which only a one-deep
        // overflow across a rim produces.
        assertTrue(level.blocks.entrySet().stream().anyMatch(block -> block.getValue().is(ModFluids.ICHOR_BLOCK)
                && level.getBlockState(block.getKey().below()).is(ModBlocks.SIFTSLATE) && level.getBlockState(block.getKey().above()).isAir()),
                "a one-deep spill over a rim");
        // The terraces must also reserve space, so a check centred at C + 8 with radius 8 finds a
        // reserved landmark.
        assertTrue(SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(C + 8, 0, C + 8), 8));
    }

    @Test
    void ravineFinishFloodsTheRavineBelowItsBank() {
        SiftIchorRavineShape shape = new SiftIchorRavineShape(level.getSeed());
        BlockPos cut = null;
        // Scans east from C, 256 columns at a time, until it finds a column deep in a ravine
        // (depth over 0.9, within half the radius of its centre line); the outer loop has no bound
        // of its own.
        for (int x = C; cut == null; x++)
            for (int z = C; z < C + 256 && cut == null; z++) {
                SiftIchorRavineShape.Cut sample = shape.sample(x, z);
                if (sample != null && sample.depth() > 0.9 && sample.distance() < sample.radius() * 0.5) cut = new BlockPos(x, 44, z);
            }
        // The bank fill runs from 8 blocks before the chunk to 8 after it (minX - 8 to minX + 23),
        // with its top at 50, which is the bank the memory must store.
        int minX = cut.getX() & ~15, minZ = cut.getZ() & ~15;
        fill(ModBlocks.SIFTSLATE, minX - 8, 48, minZ - 8, minX + 23, 50, minZ + 23);
        assertTrue(place("ichor_ravine_finish", RandomSource.create(1), cut));
        assertTrue(level.getBlockState(cut).is(ModFluids.ICHOR_BLOCK));
        // The cut column is flooded at 44 but open at 47, so the ichor stays below the bank at 50.
        assertTrue(level.getBlockState(cut.above(3)).isAir());
        assertEquals(50, SiftTerrainFeatureMemory.ravineBank(cut.getX(), cut.getZ()));
    }

    @Test
    void strataRimJutsRibsOverTheDropAtALedge() {
        // A ledge 8 blocks wide at x C to C + 7; siftslate east of C + 7 can only be ribs jutting
        // over the drop.
        fill(ModBlocks.SIFTSLATE, C, 70, C, C + 7, 71, C + 15);
        assertTrue(place("strata_rim", RandomSource.create(1), new BlockPos(C, 70, C)));
        assertTrue(level.blocks.entrySet().stream().anyMatch(block -> block.getKey().getX() > C + 7
                && block.getValue().is(ModBlocks.SIFTSLATE)));
    }

    @Test
    void undergrowthGrowsOnCaveFloorsUnderTheSurfaceRockOnly() {
        // A cave floor at 61 under a surface layer at 74: growth must appear at 62, on the floor,
        // and nothing may appear at 75, on top of the surface rock.
        fill(ModBlocks.SIFTSLATE, C, 61, C, C + 15, 61, C + 15);
        fill(ModBlocks.SIFTSLATE, C, 74, C, C + 15, 74, C + 15);
        assertTrue(place("strata_undergrowth", RandomSource.create(1), new BlockPos(C, 64, C)));
        assertTrue(level.blocks.entrySet().stream().anyMatch(block -> block.getKey().getY() == 62 && !block.getValue().isAir()));
        assertFalse(level.blocks.keySet().stream().anyMatch(pos -> pos.getY() == 75));
    }

    @Test
    void shelterFromItsTemplateLandsInASoulshaleCaveWallAndClaimsItsCell() {
        biome(TheSiftDimension.SOULSHALE_CAVES);
        StructureTemplate template = new StructureTemplate();
        template.size = new Vec3i(9, 5, 9);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(3, 1, 1), new BlockPos(7, 3, 7)))
            template.blocks.put(pos.immutable(), Blocks.AIR.defaultBlockState());
        template.blocks.put(new BlockPos(5, 0, 4), ModBlocks.CHISELED_SOULSHALE.defaultBlockState());
        // The same template is registered under all twelve names, so whichever one the feature
        // picks, the marker is the same block.
        for (int n = 1; n <= 12; n++) server.getStructureManager().templates.put(id("soulshale_shelter_" + n), template);

        BlockPos origin = null, other = null;
        // Sorts the 64 chunks from chunk 16 to 23 on each axis into selected and unselected for
        // the shelter cell; each variable keeps the last match found.
        for (int chunkX = 16; chunkX < 24; chunkX++)
            for (int chunkZ = 16; chunkZ < 24; chunkZ++) {
                BlockPos candidate = new BlockPos(chunkX << 4, 40, chunkZ << 4);
                if (SiftLandmarkPlacement.isSelectedChunk(level.getSeed(), candidate, SoulshaleShelterFeature.CELL_CHUNKS,
                        SoulshaleShelterFeature.SALT, SoulshaleShelterFeature.CANDIDATES)) origin = candidate;
                else other = candidate;
            }
        // A suitable wall in an unselected chunk must still be refused.
        shelterWall(other);
        assertFalse(place("soulshale_shelter", RandomSource.create(1), other));
        // Clears the first wall so the marker search below can only find blocks from the second
        // placement.
        level.blocks.clear();
        shelterWall(origin);
        int x = origin.getX();
        assertTrue(place("soulshale_shelter", RandomSource.create(1), origin));
        BlockPos floor = level.blocks.entrySet().stream().filter(block -> block.getValue().is(ModBlocks.CHISELED_SOULSHALE))
                .map(Map.Entry::getKey).findFirst().orElseThrow();
        // The wall starts at x + 6, so a marker beyond it means the room was cut into the wall,
        // level with the floor top at 40.
        assertTrue(floor.getX() > x + 6 && floor.getY() == 40);
        assertTrue(level.getBlockState(floor.above()).isAir());
        assertEquals(1, SiftLandmarkTracker.near(SHELTER, origin, 32).size());
        // A second placement in the same cell is refused because the first one recorded a shelter
        // there.
        assertFalse(place("soulshale_shelter", RandomSource.create(2), origin));
    }

    /** A soulshale cave floor over the west part of the chunk, facing a wall over the east part. */
    private void shelterWall(BlockPos chunk) {
        // Both parts span z - 8 to z + 23, covering the chunk with 8 blocks of margin on each
        // side; the floor reaches x + 5 and the wall rises to 47 from x + 6.
        int x = chunk.getX(), z = chunk.getZ();
        fill(ModBlocks.SOULSHALE, x - 2, 38, z - 8, x + 5, 40, z + 23);
        fill(ModBlocks.SOULSHALE, x + 6, 38, z - 8, x + 20, 47, z + 23);
    }

    @Test
    void towerStandsOverABuriedChestWithItsLootTable() {
        // A soulshale platform at 62 to 64 reaching two blocks past the chunk on each side; the
        // chest at 64 sits in its top layer.
        fill(ModBlocks.SOULSHALE, C - 2, 62, C - 2, C + 17, 64, C + 17);
        assertTrue(place("soulshale_tower", RandomSource.create(1), new BlockPos(C, 64, C)));
        ChestBlockEntity chest = level.blockEntities.values().stream().filter(ChestBlockEntity.class::isInstance)
                .map(ChestBlockEntity.class::cast).findFirst().orElseThrow();
        // Any chest block entity must carry the tower's loot table, which is identified by its
        // namespaced path.
        assertEquals(Identifier.fromNamespaceAndPath("the_sift", "chests/soulshale_tower"), chest.getLootTable().identifier());
        assertEquals(64, chest.getBlockPos().getY());
        assertTrue(level.getBlockState(chest.getBlockPos().above()).is(ModBlocks.POLISHED_SOULSHALE));
        assertTrue(level.getBlockState(chest.getBlockPos().above(3)).is(ModBlocks.CHISELED_SOULSHALE));
    }

    @Test
    void sculkBlobCoversTopGroundOutsideTheCorruptedSiftAndRecordsItsCentre() {
        // The centre is derived from the seed and a sample position; the fill below tops out at
        // 70, so the sculk at the centre replaces the top layer and siftslate stays below it.
        BlockPos center = SiftSurfaceSculkRegionFeature.residentCenter(level.getSeed(), new BlockPos(300, 70, 300));
        fill(ModBlocks.SIFTSLATE, center.getX() - 1, 69, center.getZ() - 1, center.getX() + 1, 70, center.getZ() + 1);
        assertTrue(place("surface_sculk_region", RandomSource.create(1), center));
        assertTrue(level.getBlockState(center).is(Blocks.SCULK));
        assertTrue(level.getBlockState(center.below()).is(ModBlocks.SIFTSLATE));
        // The tracker records a pending resident one block above the sculk centre.
        assertTrue(SiftLandmarkTracker.hasRecorded(PENDING, center.above()));

        // Rebuilds the top layer before the second placement, so a refusal comes from the
        // corrupted biome and not from missing ground.
        fill(ModBlocks.SIFTSLATE, center.getX() - 1, 70, center.getZ() - 1, center.getX() + 1, 70, center.getZ() + 1);
        biome(TheSiftDimension.CORRUPTED_SIFT);
        assertFalse(place("surface_sculk_region", RandomSource.create(1), center));
        assertFalse(any(Blocks.SCULK));
    }

    @Test
    void basalBankIsTheColumnsOwnAtFortyNineUpOrTheMedianOfAtLeastThreeNearby() {
        // Ground in each column runs up to its bank and at y 0 and below elsewhere. The expected
        // values fit only neighbours at 49 or higher counting: own 48 gives the median of 50, 52
        // and 60, which is 52; own 49 is used as it is; own 0 with 52 removed leaves only 50 and
        // 60, which yields Integer.MIN_VALUE.
        Map<Long, Integer> banks = new HashMap<>(Map.of(BlockPos.asLong(2, 0, 0), 50, BlockPos.asLong(-4, 0, 0), 60,
                BlockPos.asLong(0, 0, 6), 52, BlockPos.asLong(0, 0, -2), 48, BlockPos.asLong(0, 0, 0), 48));
        SiftStrataSupportShape.Terrain terrain = terrain((x, y, z) -> y <= banks.getOrDefault(BlockPos.asLong(x, 0, z), 0));
        assertEquals(52, SiftIchorRavineShape.findBasalBank(terrain, 0, 0));
        banks.put(BlockPos.asLong(0, 0, 0), 49);
        assertEquals(49, SiftIchorRavineShape.findBasalBank(terrain, 0, 0));
        banks.put(BlockPos.asLong(0, 0, 0), 0);
        banks.remove(BlockPos.asLong(0, 0, 6));
        assertEquals(Integer.MIN_VALUE, SiftIchorRavineShape.findBasalBank(terrain, 0, 0));
    }

    @Test
    void floatingFragmentsKeepIslandsOfAtMost192Blocks() {
        Set<BlockPos> ground = new HashSet<>();
        // An 8 by 8 by 3 island at 100 to 102, exactly 192 blocks, all returned as a fragment.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(2, 100, 2), new BlockPos(9, 102, 9))) ground.add(pos.immutable());
        SiftStrataSupportShape.Terrain terrain = terrain((x, y, z) -> ground.contains(new BlockPos(x, y, z)));
        assertEquals(192, SiftStrataSupportShape.floatingFragments(terrain, 0, 0).size());
        // One touching block makes the island 193 blocks, so it is no longer listed as a floating
        // fragment.
        ground.add(new BlockPos(10, 101, 2));
        assertTrue(SiftStrataSupportShape.floatingFragments(terrain, 0, 0).isEmpty());
    }

    @Test
    void selectedChunksAreTheCandidateCountPerCell() {
        for (int candidates : new int[] {1, 3, 100}) {
            for (int cell = -1; cell <= 1; cell++) {
                int selected = 0;
                for (int cx = 0; cx < 4; cx++)
                    for (int cz = 0; cz < 4; cz++)
                        if (SiftLandmarkPlacement.isSelectedChunk(5L, new BlockPos((cell * 4 + cx) * 16 + 3, 0, (cz - 4) * 16), 4, 9L, candidates)) selected++;
                assertEquals(Math.min(candidates, 16), selected);
            }
        }
    }

    private interface Ground {
        boolean at(int x, int y, int z);
    }

    /**
     * Adapts a lambda to Terrain: air is the inverse of ground, surfaceY scans down from 238 to 1
     * and returns 0 if none is found, and only columns within 64 of the origin can be sampled.
     */
    private static SiftStrataSupportShape.Terrain terrain(Ground ground) {
        return new SiftStrataSupportShape.Terrain() {
            @Override public boolean ground(int x, int y, int z) { return ground.at(x, y, z); }
            @Override public boolean air(int x, int y, int z) { return !ground.at(x, y, z); }
            @Override public int surfaceY(int x, int z) {
                for (int y = 238; y > 0; y--) if (ground.at(x, y, z)) return y;
                return 0;
            }
            @Override public boolean canSample(int x, int z) { return Math.abs(x) < 64 && Math.abs(z) < 64; }
        };
    }

    private boolean place(String id, RandomSource random, BlockPos origin) {
        // Looks up the feature by id in the registry and places it with the level's own chunk
        // generator.
        return BuiltInRegistries.FEATURE.getValue(id(id)).place(level, level.getChunkSource().getGenerator(), random, origin);
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("the_sift", path);
    }

    private void biome(ResourceKey<Biome> key) {
        // The test level reports one biome everywhere, so setting this field changes the biome of
        // every position.
        level.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }

    private void fill(Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1)))
            level.setBlock(pos, block.defaultBlockState(), 3);
    }

    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    private boolean any(Block block) {
        return level.blocks.values().stream().anyMatch(state -> state.is(block));
    }
}
