/*
 * Places the Sift's registered worldgen features by id straight into the test server's Sift level.
 * It then checks the blocks they write, the placements they refuse, and the landmark reservations
 * kept by SiftFeaturePlacementGuard. Each test builds small terrain with fill, sets the level's
 * biome field, and uses passing(n) to clear a feature's one-in-n roll. Refusing tests compare a
 * copy of the block map taken before placement, so a refusal must leave the level untouched. setUp
 * empties the level and the feature memory. tearDown forgets flower landmarks, restores the biome
 * and the willow template, then clears the feature memory and initializes it again from the
 * server.
 */
package evvomex.thesift.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.SiftPortalStructure;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftTerrainFeaturesTest {
    /**
     * 160 is a multiple of 16 (160 & 15 = 0), so C to C + 15 spans exactly one chunk.
     */
    private static final int C = 160;
    private static final Identifier WILLOW = Identifier.fromNamespaceAndPath("the_sift", "overgrown_willow");
    private MinecraftServer server;
    private ServerLevel level;
    private Holder<Biome> biome;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.getLevel(TheSiftDimension.LEVEL_KEY);
        biome = level.biome;
        level.blocks.clear();
        level.blockEntities.clear();
        level.entities.clear();
        SiftTerrainFeatureMemory.clear();
    }

    @AfterEach
    void tearDown() {
        // For each written block, the flower landmarks recorded at the block below it are
        // forgotten. This must run before blocks.clear(), which drops the positions.
        for (BlockPos pos : level.blocks.keySet())
            for (SiftLandmarkTracker.Kind kind : SiftLandmarkTracker.Kind.values())
                if (kind.name().startsWith("FLOWER_")) SiftLandmarkTracker.forget(kind, pos.below());
        level.blocks.clear();
        level.blockEntities.clear();
        level.biome = biome;
        server.getStructureManager().templates.remove(WILLOW);
        SiftTerrainFeatureMemory.clear();
        // Clearing first, then initializing from the server, restores the reservations that the
        // server holds, such as the portal's.
        SiftTerrainFeatureMemory.initialize(server);
    }

    @Test
    void coralSurfaceTurnsRockToSoulshaleUnderCoralGrowthOverSoil() {
        biome(TheSiftDimension.CORAL_MEADOW);
        fill(ModBlocks.SIFTSLATE, C + 5, 55, C + 5, C + 5, 64, C + 5);
        assertTrue(place("coral_surface", RandomSource.create(1), new BlockPos(C, 64, C)));
        BlockState top = at(C + 5, 64, C + 5);
        assertTrue(top.is(ModBlocks.CORAL_GROWTH) || top.is(ModBlocks.BRIGHT_CORAL_GROWTH));
        assertTrue(at(C + 5, 63, C + 5).is(ModBlocks.CORAL_SOIL));
        assertTrue(at(C + 5, 55, C + 5).is(ModBlocks.SOULSHALE));
        assertTrue(at(C + 5, 65, C + 5).isAir());
    }

    @Test
    void coralVegetationAlsoGrowsBushesOrBerries() {
        biome(TheSiftDimension.CORAL_FOREST);
        fill(ModBlocks.SIFTSLATE, C + 4, 64, C + 4, C + 7, 64, C + 7);
        assertTrue(place("coral_vegetation", RandomSource.create(1), new BlockPos(C, 64, C)));
        assertTrue(any(ModBlocks.CORAL_GROWTH) || any(ModBlocks.BRIGHT_CORAL_GROWTH));
        assertTrue(any(ModBlocks.CORAL_BUSH) || any(ModBlocks.BRIGHT_CORAL_BUSH) || any(ModBlocks.BLUBBY_BERRIES_BUSH));
    }

    @Test
    void organicDesertLaysGroundThenCarvesIchorThenPlants() {
        biome(TheSiftDimension.ORGANIC_DESERT);
        long seed = level.getSeed();
        BlockPos channel = null;
        // Scans x upward from 64 and z from 66 to 189 for a column well inside its chunk, where x
        // and x + 1 both have water depth. The x loop runs until such a column is found.
        for (int x = 64; channel == null; x++)
            for (int z = 66; z < 190 && channel == null; z++)
                if ((x & 15) >= 2 && (x & 15) <= 12 && (z & 15) >= 2 && (z & 15) <= 13
                        && OrganicDesertShape.waterDepth(seed, x, z) > 0 && OrganicDesertShape.waterDepth(seed, x + 1, z) > 0)
                    channel = new BlockPos(x, 60, z);
        // The slab spans x - 2 to x + 3, so the neighbour at x + 1 is covered as well.
        fill(ModBlocks.SIFTSLATE, channel.getX() - 2, 56, channel.getZ() - 2, channel.getX() + 3, 60, channel.getZ() + 2);

        // The three desert stages run in order. The surface lays healthy sculk over soulshale
        // without any ichor, the channels then fill the column with ichor, and the finish plants
        // sprouts or bushes.
        assertTrue(place("organic_desert_surface", RandomSource.create(1), channel));
        BlockState ground = level.getBlockState(channel);
        assertTrue(ground.is(ModBlocks.HEALTHY_SCULK_CARTILAGE) || ground.is(ModBlocks.HEALTHY_SCULK_PORES) || ground.is(ModBlocks.DRY_HEALTHY_SCULK));
        assertTrue(level.getBlockState(channel.below()).is(ModBlocks.SOULSHALE));
        assertFalse(any(ModFluids.ICHOR_BLOCK));

        assertTrue(place("organic_desert_channels", RandomSource.create(1), channel));
        assertTrue(level.getBlockState(channel).is(ModFluids.ICHOR_BLOCK));

        assertTrue(place("organic_desert_finish", RandomSource.create(1), channel));
        assertTrue(any(ModBlocks.HEALTHY_SCULK_CARTILAGE_SPROUT) || any(ModBlocks.DRY_HEALTHY_SCULK_SPROUTS)
                || any(ModBlocks.HEALTHY_SCULK_SPROUTS) || any(ModBlocks.GRIM_BUSH));
    }

    @Test
    void ribFossilStandsOnFlatDesertAndReservesItsGround() {
        biome(TheSiftDimension.ORGANIC_DESERT);
        // A 19 x 19 x 3 soulshale bed covering the chunk and one block around it.
        fill(ModBlocks.SOULSHALE, C - 1, 62, C - 1, C + 17, 64, C + 17);
        BlockPos origin = new BlockPos(C + 8, 64, C + 8);
        assertTrue(place("organic_rib_fossil", RandomSource.create(1), origin));
        assertTrue(any(Blocks.BONE_BLOCK));
        assertTrue(SiftFeaturePlacementGuard.intersectsReservedLandmark(origin, 8));
    }

    @Test
    void ribFossilThatMeetsGroundInItsArchWritesNothing() {
        biome(TheSiftDimension.ORGANIC_DESERT);
        fill(ModBlocks.SOULSHALE, C - 1, 62, C - 1, C + 17, 64, C + 17);
        BlockPos center = new BlockPos(C + 8, 64, C + 8);
        // Picks a shape block at least three up whose column has no block at y -2, which is a part
        // of the arch and not a foot.
        Set<BlockPos> shape = OrganicRibFossilFeature.shape(0, 0).keySet();
        BlockPos arch = shape.stream().filter(pos -> pos.getY() >= 3
                && !shape.contains(new BlockPos(pos.getX(), -2, pos.getZ()))).findFirst().orElseThrow();
        // Ground placed in that arch cell makes placeVariant fail without writing any block or
        // reserving any ground.
        level.setBlock(center.offset(arch), ModBlocks.SOULSHALE.defaultBlockState(), 3);
        Map<BlockPos, BlockState> before = new HashMap<>(level.blocks);
        assertFalse(OrganicRibFossilFeature.placeVariant(level, center, 0, 0));
        assertEquals(before, level.blocks);
        assertFalse(SiftFeaturePlacementGuard.intersectsReservedLandmark(center, 16));
    }

    @Test
    void caveEntranceCarvesARampDownToACaveFloor() {
        entranceTerrain();
        // The entrance both carves air and lays siftslate, and it reserves ground within 24 of the
        // chunk centre.
        assertTrue(place("cave_entrance", passing(4), new BlockPos(C, 64, C)));
        assertTrue(level.blocks.containsValue(Blocks.AIR.defaultBlockState()));
        assertTrue(any(ModBlocks.SIFTSLATE));
        assertTrue(SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(C + 8, 0, C + 8), 24));
    }

    @Test
    void caveEntranceOnReservedGroundWritesNothing() {
        entranceTerrain();
        // C - 16 to C + 31 covers the chunk and its 16-block margin, so the entrance finds its
        // ground already reserved.
        assertTrue(SiftFeaturePlacementGuard.tryReserveSolid(C - 16, C - 16, C + 31, C + 31));
        Map<BlockPos, BlockState> before = new HashMap<>(level.blocks);
        assertFalse(place("cave_entrance", passing(4), new BlockPos(C, 64, C)));
        assertEquals(before, level.blocks);
    }

    @Test
    void caveEntranceUnderACampOverItsUpperTunnelWritesNothing() {
        // Ground every three blocks leaves the cave floor at 14, 36 below the bank topped at 50.
        biome(TheSiftDimension.SIFTSLATE_CAVES);
        for (int y : new int[] {10, 14, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45, 48, 49, 50}) fill(ModBlocks.SOULSHALE, C - 16, y, C - 16, C + 31, y, C + 31);
        // A camp piece from 51 to 53 sits directly on the bank top at 50, over the whole area. The
        // entrance refuses while the camp start exists and succeeds once it is removed.
        Structure camp = server.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Identifier.fromNamespaceAndPath("the_sift", "abandoned_camp_coral"));
        StructureStart start = new StructureStart(camp, List.of(new StructurePiece(new BoundingBox(C - 16, 51, C - 16, C + 31, 53, C + 31))));
        level.structureManager().starts.add(start);
        Map<BlockPos, BlockState> before = new HashMap<>(level.blocks);
        assertFalse(place("cave_entrance", passing(4), new BlockPos(C, 64, C)));
        assertEquals(before, level.blocks);
        level.structureManager().starts.remove(start);
        assertTrue(place("cave_entrance", passing(4), new BlockPos(C, 64, C)));
    }

    @Test
    void caveGeologyTurnsBuriedSiftslateToSoulshaleOrCorruptedStone() {
        BlockPos low = new BlockPos(C + 6, 26, C + 4), high = new BlockPos(C + 8, 28, C + 6);
        biome(TheSiftDimension.SOULSHALE_CAVES);
        fill(ModBlocks.SIFTSLATE, low, high);
        // In Soulshale caves the buried siftslate turns to soulshale. In the corrupted Sift each
        // block becomes whatever CorruptedSiftStone gives for its position and the seed.
        assertTrue(place("cave_geology", RandomSource.create(1), new BlockPos(C, 40, C)));
        assertTrue(at(C + 7, 27, C + 5).is(ModBlocks.SOULSHALE));

        level.blocks.clear();
        biome(TheSiftDimension.CORRUPTED_SIFT);
        fill(ModBlocks.SIFTSLATE, low, high);
        assertTrue(place("cave_geology", RandomSource.create(1), new BlockPos(C, 40, C)));
        for (BlockPos pos : BlockPos.betweenClosed(low, high)) assertEquals(CorruptedSiftStone.at(pos, level.getSeed()), level.getBlockState(pos));
    }

    @Test
    void ichorLakeFillsAPondInSoulshaleCaves() {
        // Ground from 34 to 40 lets the lake fill a pond and reserve ground within 8 of the chunk
        // centre. With ground starting at 37, it writes and reserves nothing.
        pondTerrain(34);
        assertTrue(place("cave_ichor_lake", passing(5), new BlockPos(C, 40, C)));
        assertTrue(any(ModFluids.ICHOR_BLOCK));
        assertTrue(SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(C + 8, 0, C + 8), 8));
    }

    @Test
    void ichorLakeTooShallowForItsBedWritesNothing() {
        pondTerrain(37);
        Map<BlockPos, BlockState> before = new HashMap<>(level.blocks);
        assertFalse(place("cave_ichor_lake", passing(5), new BlockPos(C, 40, C)));
        assertEquals(before, level.blocks);
        assertFalse(SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(C + 8, 0, C + 8), 16));
    }

    @Test
    void caveVegetationGrowsSproutsAndFlowerClumpsOnGrimFloors() {
        biome(TheSiftDimension.SOULSHALE_CAVES);
        // Two soulshale layers topped by soulshale growth at 40, across the whole chunk.
        fill(ModBlocks.SOULSHALE, C, 38, C, C + 15, 39, C + 15);
        fill(ModBlocks.SOULSHALE_GROWTH, C, 40, C, C + 15, 40, C + 15);
        assertTrue(place("cave_vegetation", RandomSource.create(1), new BlockPos(C, 40, C)));
        assertTrue(any(ModBlocks.HEALTHY_SCULK_SPROUTS));
        assertTrue(any(ModBlocks.WHISPERBLOOM));
    }

    @Test
    void caveVegetationHangsVineCurtainsAndPlantsClearingsInOvergrownCaves() {
        biome(TheSiftDimension.OVERGROWN_CAVES);
        fill(ModBlocks.SIFTSLATE_GROWTH, C, 38, C, C + 15, 40, C + 15);
        // Two siftslate walls, at x = C + 5 and C + 10, along the full z of the chunk at 41 to 42.
        fill(ModBlocks.SIFTSLATE, C + 5, 41, C, C + 5, 42, C + 15);
        fill(ModBlocks.SIFTSLATE, C + 10, 41, C, C + 10, 42, C + 15);
        assertTrue(place("cave_vegetation", RandomSource.create(1), new BlockPos(C, 40, C)));
        assertTrue(any(ModBlocks.OVERGROWN_WILLOW_VINES));
        assertTrue(any(ModBlocks.OVERGROWN_FRONDS) || any(ModBlocks.OVERGROWN_CHARD) || any(ModBlocks.OVERGROWN_STALKS));
    }

    @Test
    void caveWillowGrowsFromItsTemplateOnLushFloor() {
        biome(TheSiftDimension.OVERGROWN_CAVES);
        fill(ModBlocks.SIFTSLATE_GROWTH, C, 38, C, C + 15, 40, C + 15);
        // With no template registered under the willow id, the feature refuses.
        assertFalse(place("cave_willow", passing(4), new BlockPos(C, 40, C)));

        // A 3 x 5 x 3 template: a four-log trunk at its centre column under a 3 x 3 foliage layer
        // at y 4.
        StructureTemplate willow = new StructureTemplate();
        willow.size = new Vec3i(3, 5, 3);
        for (int y = 0; y < 4; y++) willow.blocks.put(new BlockPos(1, y, 1), ModBlocks.OVERGROWN_WILLOW_LOG.defaultBlockState());
        for (BlockPos leaf : BlockPos.betweenClosed(new BlockPos(0, 4, 0), new BlockPos(2, 4, 2)))
            willow.blocks.put(leaf, ModBlocks.OVERGROWN_WILLOW_FOLIAGE.defaultBlockState());
        server.getStructureManager().templates.put(WILLOW, willow);
        assertTrue(place("cave_willow", passing(4), new BlockPos(C, 40, C)));
        assertTrue(any(ModBlocks.OVERGROWN_WILLOW_LOG));
        assertTrue(any(ModBlocks.OVERGROWN_WILLOW_FOLIAGE));
    }

    @Test
    void boundsAreTheOriginChunkWithSixteenBlocksAroundAtAnyHeight() {
        // The origin's x of -5 falls in the chunk spanning -16 to -1, and its z of 37 in the chunk
        // spanning 32 to 47. The 16-block margin gives x from -32 to 15 and z from 16 to 63 at any
        // y. The assertions probe each edge from both sides.
        SiftWorldgenBounds bounds = SiftWorldgenBounds.aroundWithNeighbourMargin(new BlockPos(-5, 300, 37));
        assertTrue(bounds.contains(-32, 16));
        assertTrue(bounds.contains(15, 63));
        assertTrue(bounds.contains(new BlockPos(0, -999, 40)));
        assertFalse(bounds.contains(-33, 40));
        assertFalse(bounds.contains(16, 40));
        assertFalse(bounds.contains(0, 15));
        assertFalse(bounds.contains(0, 64));
    }

    @Test
    void guardRefusesOverlappingReservationsAndThePortal() {
        assertTrue(SiftFeaturePlacementGuard.tryReserveSolid(100, 100, 110, 110));
        // The carver box shares the corner (110, 110) with the solid one and is refused. Starting
        // one block east, at 111, it fits.
        assertFalse(SiftFeaturePlacementGuard.tryReserveCarver(110, 110, 120, 120));
        assertTrue(SiftFeaturePlacementGuard.tryReserveCarver(111, 100, 120, 110));
        // The landmark check is an inclusive square. Around (108, 113), radius 3 reaches z 110,
        // the solid box's edge, but around (108, 114) it stops at z 111.
        assertTrue(SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(108, 0, 113), 3));
        assertFalse(SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(108, 0, 114), 3));

        Identifier key = Identifier.fromNamespaceAndPath("the_sift", "main_portal");
        CompoundTag saved = server.getCommandStorage().get(key);
        CompoundTag portal = new CompoundTag();
        // A portal box spanning -300 to -290 on x and z, from y 60 to 70.
        portal.putIntArray("box", new int[] {-300, 60, -300, -290, 70, -290});
        server.getCommandStorage().set(key, portal);
        SiftPortalStructure.restoreReservation(server);
        try {
            // This area touches the portal only at its corner (-290, -300), yet reserving it
            // fails. The landmark check over the same area still reports false, and moving x to
            // -289 succeeds.
            assertFalse(SiftFeaturePlacementGuard.tryReserveSolid(-290, -310, -280, -300));
            assertFalse(SiftFeaturePlacementGuard.intersectsReservedLandmark(new BlockPos(-285, 0, -305), 5));
            assertTrue(SiftFeaturePlacementGuard.tryReserveSolid(-289, -310, -280, -300));
            // Terrain inside the portal box is protected, while y 71, one above its top, is not.
            assertTrue(SiftFeaturePlacementGuard.protectsPortalTerrain(new BlockPos(-295, 65, -295)));
            assertFalse(SiftFeaturePlacementGuard.protectsPortalTerrain(new BlockPos(-295, 71, -295)));
        } finally {
            server.getCommandStorage().set(key, saved);
            SiftPortalStructure.restoreReservation(server);
        }
    }

    /** Single ground layers six apart under the whole bounds, a cave floor at 32 and a three-thick bank topped at 50. */
    private void entranceTerrain() {
        biome(TheSiftDimension.SIFTSLATE_CAVES);
        for (int y : new int[] {26, 32, 38, 44, 48, 49, 50}) fill(ModBlocks.SOULSHALE, C - 16, y, C - 16, C + 31, y, C + 31);
    }

    /** Soulshale ground from the given y up to 40 around the chunk, roofed at 47 over the pond centres. */
    private void pondTerrain(int bottom) {
        biome(TheSiftDimension.SOULSHALE_CAVES);
        fill(ModBlocks.SOULSHALE, C - 5, bottom, C - 5, C + 20, 40, C + 20);
        fill(ModBlocks.SOULSHALE, C + 3, 47, C + 3, C + 12, 47, C + 12);
    }

    /**
     * Looks the feature up by its the_sift id and places it with the level's own generator,
     * returning the feature's result.
     */
    private boolean place(String id, RandomSource random, BlockPos origin) {
        return BuiltInRegistries.FEATURE.getValue(Identifier.fromNamespaceAndPath("the_sift", id))
                .place(level, level.getChunkSource().getGenerator(), random, origin);
    }

    private void biome(ResourceKey<Biome> key) {
        level.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }

    private void fill(Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        fill(block, new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1));
    }

    private void fill(Block block, BlockPos from, BlockPos to) {
        // Both corners are inclusive, and flag 3 goes through the level's normal setBlock.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) level.setBlock(pos, block.defaultBlockState(), 3);
    }

    private BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    private boolean any(Block block) {
        return level.blocks.values().stream().anyMatch(state -> state.is(block));
    }

    /** A random whose first roll of nextInt(bound) is 0, passing the features' one-in-n gate. */
    private static RandomSource passing(int bound) {
        // Tries seeds from 0 upward and returns a fresh source for the first that works, so the
        // feature's first roll repeats that 0.
        for (long seed = 0; ; seed++) if (RandomSource.create(seed).nextInt(bound) == 0) return RandomSource.create(seed);
    }
}
