/*
 * Tests how the Sift treats chunks saved before its generation tag, and the terrain memory that is
 * kept with the server. Chunks come either from minimal saved tags read back through
 * SerializableChunkData, or fresh ProtoChunks at terrain status, and they are grouped into a
 * WorldGenRegion built by hand. The tests check which saved chunks are rolled back, flagged legacy
 * or given blending data, how region writes and surface building are held back near legacy edges,
 * how the blender samples, and how surface biome borders are roughened. setUp flushes terrain
 * memory and empties both levels; restore reloads memory and the portal reservation.
 */
package evvomex.thesift.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import evvomex.thesift.mixin.SiftBlendingDataInvoker;
import evvomex.thesift.world.SiftPortalStructure;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftLegacyTerrainTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private MinecraftServer server;
    private ServerLevel sift;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        for (ServerLevel level : List.of(sift, server.overworld())) {
            level.blocks.clear();
            level.blockEntities.clear();
            level.entities.clear();
        }
        // Flushes terrain memory before each test, so its stored state is fixed before any test
        // writes to it.
        SiftTerrainFeatureMemory.flush(server);
    }

    @AfterEach
    void restore() {
        SiftTerrainFeatureMemory.initialize(server);
        // Puts the portal reservation back after tests that reset terrain memory.
        SiftPortalStructure.restoreReservation(server);
        sift.blocks.clear();
    }

    private static CompoundTag saved(int x, int z, String status) {
        // The smallest chunk tag the reader accepts here: position and status only, with no
        // generation tag, so it reads as a chunk saved before that tag existed.
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", x);
        tag.putInt("zPos", z);
        tag.putString("Status", status);
        return tag;
    }

    private static ProtoChunk read(ServerLevel level, CompoundTag tag) {
        ChunkPos pos = new ChunkPos(tag.getIntOr("xPos", 0), tag.getIntOr("zPos", 0));
        // The chunk position is taken from the same tag, so xPos and zPos decide which columns the
        // chunk covers.
        return SerializableChunkData.parse(level, level.palettedContainerFactory(), tag).read(level, null, null, pos);
    }

    /** A chunk saved before the generation tag existed, as the game loads it. */
    private ProtoChunk legacy(int x, int z) {
        return read(sift, saved(x, z, "features"));
    }

    private ProtoChunk fresh(int x, int z) {
        // Built directly and not from a tag, so it carries no legacy state and stands for newly
        // generated terrain.
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(x, z), UpgradeData.EMPTY, sift, sift.palettedContainerFactory(), null);
        chunk.setPersistedStatus(ChunkStatus.TERRAIN);
        return chunk;
    }

    private WorldGenRegion region(ChunkAccess center, ChunkAccess... others) {
        WorldGenRegion region = new WorldGenRegion(sift, center.getPos());
        region.chunks.put(center.getPos(), center);
        // Chunks are put straight into the region's map, so only the listed chunks are visible to
        // region lookups.
        for (ChunkAccess chunk : others) region.chunks.put(chunk.getPos(), chunk);
        return region;
    }

    private void edgeAt(ChunkPos chunk, int y) {
        for (int i = 0; i < 16; i++) {
            // For each i the four offsets trace the chunk's outer ring, putting stone at height y
            // in all 60 border columns.
            for (int[] c : new int[][] {{i, 0}, {i, 15}, {0, i}, {15, i}}) {
                sift.blocks.put(new BlockPos(chunk.getMinBlockX() + c[0], y, chunk.getMinBlockZ() + c[1]), STONE);
            }
        }
    }

    private Holder<Biome> biome(net.minecraft.resources.ResourceKey<Biome> key) {
        return server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }

    @Test
    void terrainMemorySavesOnTickAndStopAndReloadsWhenTheSiftLevelIsBuilt() {
        ServerLevel overworld = server.overworld();
        // Game time is set to 100 for the tick and then put back.
        long time = overworld.gameTime;
        SiftTerrainFeatureMemory.ravine(-50_000, -50_000, 40, 71);
        overworld.gameTime = 100;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        overworld.gameTime = time;
        SiftTerrainFeatureMemory.ravine(-50_100, -50_000, 40, 72);
        // Stopping without the stopping event is expected not to save the second ravine; building
        // the Sift level reloads memory, so 71 survives and 72 does not.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        new ServerLevel(server, TheSiftDimension.LEVEL_KEY, 0, 256, null);
        assertEquals(71, SiftTerrainFeatureMemory.ravineBank(-50_000, -50_000));
        assertEquals(Integer.MIN_VALUE, SiftTerrainFeatureMemory.ravineBank(-50_100, -50_000));

        SiftTerrainFeatureMemory.ravine(-50_100, -50_000, 40, 72);
        // With the stopping event fired before stopped, the second ravine is saved and comes back
        // after the reload.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        new ServerLevel(server, TheSiftDimension.LEVEL_KEY, 0, 256, null);
        assertEquals(72, SiftTerrainFeatureMemory.ravineBank(-50_100, -50_000));
    }

    @Test
    void leastRecentlyUsedChunkIsSavedWhenEvicted() {
        SiftTerrainFeatureMemory.ravine(-60_000, -60_000, 30, 55);
        // Looks up 4096 more chunks, each 16 blocks apart, to push the first ravine's chunk out of
        // memory; clear and initialize then read it back from storage.
        for (int i = 1; i <= 4096; i++) SiftTerrainFeatureMemory.ravineBank(-60_000 + 16 * i, -70_000);
        SiftTerrainFeatureMemory.clear();
        SiftTerrainFeatureMemory.initialize(server);
        assertEquals(55, SiftTerrainFeatureMemory.ravineBank(-60_000, -60_000));
    }

    @Test
    void legacyChunkStoppedAtTerrainIsRebuiltAndAFeaturedOneGetsBlendingData() {
        ProtoChunk rebuilt = read(sift, saved(300, 300, "terrain"));
        // A pre-tag chunk stopped at terrain is rolled back to structure references, is not
        // treated as legacy, and is marked unsaved so the current generation tag gets written.
        assertEquals(ChunkStatus.STRUCTURE_REFERENCES, rebuilt.getPersistedStatus());
        assertFalse(SiftTerrainUpgrade.legacy(rebuilt));
        assertTrue(rebuilt.isUnsaved());
        CompoundTag written = SerializableChunkData.copyOf(sift, rebuilt).write();
        assertEquals(SiftTerrainUpgrade.CURRENT, written.getIntOr(SiftTerrainUpgrade.GENERATION_TAG, 0));

        ProtoChunk featured = legacy(301, 300);
        // A pre-tag chunk already at features keeps its status, is flagged legacy and gets
        // blending data; its written tag records LEGACY.
        assertEquals(ChunkStatus.FEATURES, featured.getPersistedStatus());
        assertTrue(SiftTerrainUpgrade.legacy(featured));
        assertNotNull(featured.getBlendingData());
        written = SerializableChunkData.copyOf(sift, featured).write();
        assertEquals(SiftTerrainUpgrade.LEGACY, written.getIntOr(SiftTerrainUpgrade.GENERATION_TAG, 0));
    }

    @Test
    void taggedOccupiedOrForeignChunksAreNotRebuilt() {
        CompoundTag current = saved(302, 300, "terrain");
        current.putInt(SiftTerrainUpgrade.GENERATION_TAG, SiftTerrainUpgrade.CURRENT);
        ProtoChunk kept = read(sift, current);
        // A terrain chunk already tagged CURRENT is left as saved, with no blending data.
        assertEquals(ChunkStatus.TERRAIN, kept.getPersistedStatus());
        assertFalse(SiftTerrainUpgrade.legacy(kept));
        assertNull(kept.getBlendingData());

        CompoundTag occupied = saved(303, 300, "terrain");
        ListTag entities = new ListTag();
        entities.add(new CompoundTag());
        occupied.put("entities", entities);
        kept = read(sift, occupied);
        assertEquals(ChunkStatus.TERRAIN, kept.getPersistedStatus());
        // A pre-tag terrain chunk holding even one entity keeps its status and is flagged legacy
        // instead of being rolled back.
        assertTrue(SiftTerrainUpgrade.legacy(kept));

        // The same pre-tag chunk in the overworld stays at terrain, because only the Sift level is
        // upgraded.
        assertEquals(ChunkStatus.TERRAIN, read(server.overworld(), saved(304, 300, "terrain")).getPersistedStatus());
    }

    @Test
    void featuredLegacyChunkRefusesGenerationWrites() {
        ProtoChunk old = legacy(310, 300);
        WorldGenRegion region = region(old);
        BlockPos pos = new BlockPos(310 * 16 + 3, 70, 300 * 16 + 3);
        assertFalse(region.setBlock(pos, STONE, 3));
        assertFalse(region.ensureCanWrite(pos));
        assertTrue(sift.blocks.isEmpty());
        // Chunk 311 is next to the legacy chunk 310, so it counts as near an old chunk within
        // radius 1.
        assertTrue(region.isOldChunkAround(new ChunkPos(311, 300), 1));

        ProtoChunk blended = fresh(320, 300);
        // A fresh chunk that only holds legacy blending data is not itself old, so the region
        // accepts writes to it.
        SiftTerrainUpgrade.data(blended).theSift$legacyBlending(old.getBlendingData());
        assertFalse(region(blended).isOldChunkAround(blended.getPos(), 1));
        assertTrue(region(blended).setBlock(new BlockPos(320 * 16 + 3, 70, 300 * 16 + 3), STONE, 3));
    }

    @Test
    void newTerrainNearALegacyEdgeIsGuardedInBandsThatWidenWithDistance() {
        ProtoChunk old = legacy(99, 100);
        ProtoChunk near = fresh(100, 100);
        WorldGenRegion region = region(near, old);
        edgeAt(old.getPos(), 90);
        // Column x 1610 lies 10 past the border: the band is 90 +- (10 + 0.15 * 10 * 10).
        BlockPos low = new BlockPos(1610, 64, 1608);
        sift.blocks.put(low, STONE);
        sift.blocks.put(low.above(2), STONE);
        // Chunk 99 ends at x 1599, so 1610 is 10 past the border; the band there is 65 to 115.
        // Stone at 64 lies below it and is kept against air, stone at 66 lies inside it, and
        // placing a bone block is not guarded.
        assertTrue(SiftTerrainUpgrade.protects(region, low, AIR));
        assertFalse(SiftTerrainUpgrade.protects(region, low.above(2), AIR));
        assertFalse(SiftTerrainUpgrade.protects(region, low, Blocks.BONE_BLOCK.defaultBlockState()));
        // At 116, above the band, the column's air is kept against stone; at 114, inside the band,
        // it is not.
        assertTrue(SiftTerrainUpgrade.protects(region, new BlockPos(1610, 116, 1608), STONE));
        assertFalse(SiftTerrainUpgrade.protects(region, new BlockPos(1610, 114, 1608), STONE));
        // On the border the legacy column's air is kept even inside the band.
        assertTrue(SiftTerrainUpgrade.protects(region, new BlockPos(1600, 50, 1608), STONE));
        BlockPos far = new BlockPos(1648, 10, 1608);
        sift.blocks.put(far, STONE);
        // At 1648, 48 past the border, the test expects no guard, and a region with no legacy
        // chunk guards nothing.
        assertFalse(SiftTerrainUpgrade.protects(region, far, AIR));
        assertFalse(SiftTerrainUpgrade.protects(region(fresh(200, 100)), new BlockPos(3210, 116, 1608), STONE));
    }

    @Test
    void blendingMeasuresLegacySurfaceAndTheSiftBlenderSamplesItsOwnWay() {
        ProtoChunk old = legacy(320, 300);
        int x = 320 * 16 + 4, z = 300 * 16 + 4;
        sift.blocks.put(new BlockPos(x, 90, z), STONE);
        sift.blocks.put(new BlockPos(x, 95, z), Blocks.BONE_BLOCK.defaultBlockState());
        // For the legacy chunk the measured height is 90, the stone, while a fresh chunk reports
        // 95 for the same column.
        assertEquals(90, old.getBlendingData().getHeightAtXZ(old, x, z));
        ProtoChunk current = fresh(320, 300);
        assertEquals(95, old.getBlendingData().getHeightAtXZ(current, x, z));

        // Replaces the measured data with a single height of 100 and the coral forest biome at the
        // first cell.
        BlendingData heights = SiftBlendingDataInvoker.theSift$create(0, 16, Optional.of(new float[] {100}));
        heights.addBiome(0, 0, biome(TheSiftDimension.CORAL_FOREST));
        SiftTerrainUpgrade.data(old).theSift$legacyBlending(heights);
        Blender blender = Blender.of(region(old));
        // Between layers 88 (fully solid) and 96 (half) the density runs straight: 1 - 0.5 * 3 / 8.
        assertEquals(0.8125f, blender.blendDensity(x, 91, z, 0f), 1e-6f);
        // Biome lookups use quart coordinates of four blocks: x 1281 and z 1200 fall inside chunk
        // (320, 300), while z 1240 is block 4960, outside every chunk in the region, so no biome
        // is blended there.
        assertSame(biome(TheSiftDimension.CORAL_FOREST).value(), blender.blendBiome(1281, 16, 1200).value());
        assertNull(blender.blendBiome(1280, 16, 1240));
    }

    @Test
    void buildSurfaceLiftsANewColumnTowardALegacyEdge() {
        ProtoChunk old = legacy(99, 100);
        ProtoChunk near = fresh(100, 100);
        edgeAt(old.getPos(), 90);
        sift.blocks.put(new BlockPos(1604, 60, 1608), STONE);
        BiomeManager[] handed = new BiomeManager[1];
        NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(
                sift.getChunkSource().getGenerator().getBiomeSource(), Holder.direct(new NoiseGeneratorSettings(STONE))) {
            @Override
            protected void buildSurface(ChunkAccess chunk, BiomeManager biomes) {
                handed[0] = biomes;
            }
        };
        generator.buildSurface(region(near, old), sift.structureManager(), sift.getChunkSource().randomState(), near);
        // The edge stone at 90 lifts the surface of column 1604, which has stone only at 60, to
        // 90; the chunk records the transition revision.
        assertEquals(90, SiftTerrainUpgrade.surface(near, 1604, 1608));
        assertEquals(SiftSurfaceTransition.REVISION, SiftTerrainUpgrade.data(near).theSift$surfaceRevision());
        assertInstanceOf(SiftSurfaceBiomeManager.class, handed[0]);
    }

    @Test
    void surfaceBiomeBordersAreRaggedOnlyNearTheSurface() {
        Holder<Biome> west = biome(TheSiftDimension.CORAL_FOREST);
        Holder<Biome> east = biome(TheSiftDimension.SIFT_WASTES);
        // Biome lookups take quart x, so 402 splits the biomes at block 1608, the middle of chunk
        // 100.
        BiomeManager split = new BiomeManager((qx, qy, qz) -> qx < 402 ? west : east, 0L);
        ProtoChunk chunk = fresh(100, 100);
        for (int x = 1600; x < 1616; x++) for (int z = 1600; z < 1616; z++) sift.blocks.put(new BlockPos(x, 64, z), STONE);
        SiftSurfaceBiomeManager ragged = new SiftSurfaceBiomeManager(split, chunk, 1234L);
        Set<Integer> surfaceBorders = new HashSet<>(), deepBorders = new HashSet<>();
        for (int z = 1600; z < 1616; z++) {
            surfaceBorders.add(border(ragged, 64, z));
            deepBorders.add(border(ragged, 57, z));
        }
        assertTrue(surfaceBorders.size() > 1, "border " + surfaceBorders);
        // At 64, the stone surface, the border moves from row to row; seven blocks down at 57 it
        // stays at the split, 1608.
        assertEquals(Set.of(1608), deepBorders);
    }

    private static int border(BiomeManager biomes, int y, int z) {
        Holder<Biome> first = biomes.getBiome(new BlockPos(1600, y, z));
        // Returns the first x whose biome differs from the one at x 1600, or 1616 if the whole row
        // matches.
        for (int x = 1601; x < 1616; x++) if (biomes.getBiome(new BlockPos(x, y, z)) != first) return x;
        return 1616;
    }
}
