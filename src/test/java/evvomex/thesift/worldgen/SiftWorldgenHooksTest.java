/*
 * Exercises the Sift's world-generation hooks against a started host server: chunk post-load
 * recording Sift flowers once and restoring ichor cauldron entities, biome sampling from old
 * chunks' blending data, the state each chunk carries, whether every the_sift id in the worldgen
 * JSON resolves, cave flower patches, the surface decorator's odds and the organic noise. setUp
 * empties the block, block entity and entity maps of both levels before each test. The landmark
 * tracker is reached only through static calls and its records outlive a test, so afterEach
 * forgets the flower records near SOIL.
 */
package evvomex.thesift.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.entity.IchorCauldronBlockEntity;
import evvomex.thesift.mixin.SiftBlendingDataInvoker;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftWorldgenHooksTest {
    /**
     * Block 645 on x and z is local block 5 of chunk 40 (645 >> 4 = 40), so the chunk lookups
     * below resolve to chunk (40, 40).
     */
    private static final BlockPos SOIL = new BlockPos(40 * 16 + 5, 80, 40 * 16 + 5);
    /**
     * A relative path resolved against the working directory, so the data checks only find the
     * files when the tests run from the project root.
     */
    private static final Path DATA = Path.of("src/main/resources/data/the_sift");
    private MinecraftServer server;
    private ServerLevel sift;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        // Clearing both levels gives each test empty levels, whatever earlier tests or the host
        // left in them.
        for (ServerLevel level : List.of(sift, server.overworld())) {
            level.blocks.clear();
            level.blockEntities.clear();
            level.entities.clear();
        }
    }

    @AfterEach
    void forgetRecords() {
        // Only FLOWER_ kinds within 32 blocks of SOIL on x and z are dropped, which covers every
        // position these tests place flowers or soil at.
        for (SiftLandmarkTracker.Kind kind : SiftLandmarkTracker.Kind.values()) {
            if (!kind.name().startsWith("FLOWER_")) continue;
            for (BlockPos pos : SiftLandmarkTracker.snapshot(kind)) {
                if (Math.abs(pos.getX() - SOIL.getX()) <= 32 && Math.abs(pos.getZ() - SOIL.getZ()) <= 32) {
                    SiftLandmarkTracker.forget(kind, pos);
                }
            }
        }
    }

    /**
     * Sets a (2 * radius + 1) square at SOIL's height, so radius 0 sets SOIL alone and radius 6
     * sets 169 blocks; flag 3 updates neighbours and notifies clients.
     */
    private void floor(ServerLevel level, BlockState state, int radius) {
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            level.setBlock(SOIL.offset(x, 0, z), state, 3);
        }
    }

    @Test
    void postLoadRecordsSiftFlowersOnceGivesCauldronsTheirEntityAndFeedsBonemeal() {
        // Offset (3, 2) puts the cauldron at local block (8, 7), inside the same chunk as SOIL.
        BlockPos cauldron = SOIL.offset(3, 40, 2);
        floor(sift, ModBlocks.CORAL_GROWTH.defaultBlockState(), 6);
        sift.setBlock(SOIL.above(), ModBlocks.WHISPERBLOOM.defaultBlockState(), 3);
        sift.setBlock(cauldron, ModBlocks.ICHOR_CAULDRON.defaultBlockState(), 3);
        // Leaves the cauldron block without its block entity, so the post-load hook has to create
        // one.
        sift.blockEntities.remove(cauldron);
        LevelChunk chunk = sift.getChunkSource().getChunkNow(SOIL.getX() >> 4, SOIL.getZ() >> 4);

        chunk.runPostLoad();
        assertTrue(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.FLOWER_WHISPERBLOOM, SOIL));
        assertInstanceOf(IchorCauldronBlockEntity.class, sift.getBlockEntity(cauldron));

        // With the record forgotten, a second post-load must not record the flower again: the
        // chunk's flower scan runs once, but the cauldron entity is still restored on every
        // post-load.
        SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.FLOWER_WHISPERBLOOM, SOIL);
        sift.blockEntities.remove(cauldron);
        chunk.runPostLoad();
        assertFalse(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.FLOWER_WHISPERBLOOM, SOIL));
        assertInstanceOf(IchorCauldronBlockEntity.class, sift.getBlockEntity(cauldron));
        // Puts back the record that the flowerAt and bonemeal checks below rely on.
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.FLOWER_WHISPERBLOOM, SOIL);

        ServerLevel overworld = server.overworld();
        // The flower stands one above its soil, and records are keyed by soil, so the assertion
        // looks at SOIL.offset(1, 0, 0); the overworld must get no record.
        overworld.setBlock(SOIL.offset(1, 1, 0), Blocks.TORCHFLOWER.defaultBlockState(), 3);
        overworld.getChunkSource().getChunkNow(SOIL.getX() >> 4, SOIL.getZ() >> 4).runPostLoad();
        assertTrue(SiftLandmarkTracker.snapshot(SiftLandmarkTracker.Kind.FLOWER_TORCHFLOWER).stream()
                .noneMatch(pos -> pos.equals(SOIL.offset(1, 0, 0))));
        assertNull(SiftFlowerHabitat.flowerAt(overworld, SOIL));
        // An air block above the coral floor, two blocks from the recorded whisperbloom, yields
        // that flower; the floor block itself at (3, 0, 0) yields null.
        assertSame(ModBlocks.WHISPERBLOOM, SiftFlowerHabitat.flowerAt(sift, SOIL.offset(2, 1, -2)));
        assertNull(SiftFlowerHabitat.flowerAt(sift, SOIL.offset(3, 0, 0)));

        ((BonemealableBlock) ModBlocks.CORAL_GROWTH).performBonemeal(sift, RandomSource.create(3), SOIL.offset(1, 0, 0),
                ModBlocks.CORAL_GROWTH.defaultBlockState(), BonemealSource.ITEM);
        // Seed 3 must grow a whisperbloom at some position other than the one already standing at
        // SOIL.above().
        assertTrue(sift.blocks.entrySet().stream().anyMatch(entry -> entry.getValue().is(ModBlocks.WHISPERBLOOM)
                && !entry.getKey().equals(SOIL.above())));
    }

    @Test
    void biomeBorderSamplesOldChunksThroughTheInvoker() {
        Holder<Biome> coral = biome(TheSiftDimension.CORAL_FOREST);
        Holder<Biome> corrupted = biome(TheSiftDimension.CORRUPTED_SIFT);
        // Two separate blending records, one for chunk (0, 0) and one for chunk (2, -3), each with
        // a single biome added.
        BlendingData origin = SiftBlendingDataInvoker.theSift$create(0, 16, Optional.empty());
        origin.addBiome(0, 0, coral);
        BlendingData away = SiftBlendingDataInvoker.theSift$create(0, 16, Optional.empty());
        away.addBiome(1, 2, corrupted);
        Map<Long, BlendingData> blending = Map.of(ChunkPos.pack(0, 0), origin, ChunkPos.pack(2, -3), away);

        // Coordinates 9 and -9 shifted right by 2 give chunk (2, -3), whose record holds the
        // corrupted biome; positions far from both records, or an empty map, give null.
        assertSame(coral, SiftBiomeTransition.sample(blending, 1, 20, -1));
        assertSame(corrupted, SiftBiomeTransition.sample(blending, 9, 20, -9));
        assertNull(SiftBiomeTransition.sample(blending, 200, 20, 200));
        assertNull(SiftBiomeTransition.sample(Map.of(), 0, 20, 0));
    }

    private Holder<Biome> biome(ResourceKey<Biome> key) {
        return server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }

    @Test
    void everyChunkCarriesSiftGenerationState() throws Exception {
        ChunkAccess chunk = sift.getChunk(7, 7, ChunkStatus.FULL);
        SiftChunkGenerationAccess state = (SiftChunkGenerationAccess) chunk;
        // A chunk generated to FULL reports generation 2, and getChunkNow must see that same
        // value.
        assertEquals(2, state.theSift$generation());
        assertEquals(2, ((SiftChunkGenerationAccess) sift.getChunkSource().getChunkNow(7, 7)).theSift$generation());
        state.theSift$generation(3);
        state.theSift$surfaceRevision(4);
        double[] profile = {1.5, 2.5};
        state.theSift$edgeProfile(profile);
        assertEquals(3, state.theSift$generation());
        assertEquals(4, state.theSift$surfaceRevision());
        // assertSame requires the getter to hand back the stored array itself, not a copy.
        assertSame(profile, state.theSift$edgeProfile());

        BlendingData old = SiftBlendingDataInvoker.theSift$create(-4, 20, Optional.empty());
        state.theSift$legacyBlending(old);
        // legacyBlending must write into ChunkAccess's private blendingData field, which is read
        // here through reflection.
        Field field = ChunkAccess.class.getDeclaredField("blendingData");
        field.setAccessible(true);
        assertSame(old, field.get(chunk));
    }

    @Test
    void everyIdInTheWorldgenDataNamesARegisteredTypeOrAFile() throws IOException {
        List<String> missing = new ArrayList<>();
        // A one-element array lets the lambda count checks, because a local int captured by a
        // lambda cannot be changed.
        int[] checked = {0};
        BiConsumer<String, Boolean> check = (what, ok) -> {
            checked[0]++;
            if (!ok) missing.add(what);
        };
        // Files.list throws if one of these directories is absent, which fails the test instead of
        // skipping the directory.
        for (String dir : List.of("configured_feature", "placed_feature", "processor_list", "structure", "structure_set",
                "template_pool", "biome")) {
            try (Stream<Path> files = Files.list(DATA.resolve("worldgen/" + dir))) {
                for (Path file : files.toList()) {
                    visit(JsonParser.parseString(Files.readString(file)), "", (key, value) -> {
                        // Only ids in the the_sift namespace are checked; vanilla ids and plain
                        // strings pass through untouched.
                        if (!value.startsWith("the_sift:")) return;
                        Identifier id = Identifier.parse(value);
                        String what = file.getFileName() + " " + key + " " + value;
                        // Ids of types registered in code are looked up in the built-in
                        // registries, while ids naming data files must match a JSON file in the
                        // right folder.
                        switch (dir + "/" + key) {
                            case "configured_feature/type" -> check.accept(what, BuiltInRegistries.FEATURE.containsKey(id));
                            case "configured_feature/Name" -> check.accept(what, BuiltInRegistries.BLOCK.containsKey(id));
                            case "processor_list/processor_type" -> check.accept(what, BuiltInRegistries.STRUCTURE_PROCESSOR.containsKey(id));
                            case "structure/type" -> check.accept(what, BuiltInRegistries.STRUCTURE_TYPE.containsKey(id));
                            case "structure/biomes" -> check.accept(what, exists("biome", id));
                            case "structure/start_pool" -> check.accept(what, exists("template_pool", id));
                            case "structure_set/structure" -> check.accept(what, exists("structure", id));
                            case "template_pool/processors" -> check.accept(what, exists("processor_list", id));
                            case "placed_feature/feature" -> check.accept(what, exists("configured_feature", id));
                            case "biome/features" -> check.accept(what, exists("placed_feature", id));
                            default -> { }
                        }
                    });
                }
            }
        }
        assertEquals(List.of(), missing);
        // Requiring more than 200 checks keeps the test from passing on an empty missing list when
        // a renamed key or folder makes the walk match nothing.
        assertTrue(checked[0] > 200, "checked " + checked[0]);
    }

    private static boolean exists(String dir, Identifier id) {
        // Only the id's path is used, since the caller has already kept the the_sift namespace
        // alone.
        return Files.exists(DATA.resolve("worldgen/" + dir + "/" + id.getPath() + ".json"));
    }

    /**
     * Strings in arrays take the key of the nearest enclosing object entry, so "features":
     * [["the_sift:a"]] reports key "features"; numbers, booleans and nulls are skipped.
     */
    private static void visit(JsonElement element, String key, BiConsumer<String, String> strings) {
        if (element.isJsonObject()) {
            element.getAsJsonObject().entrySet().forEach(entry -> visit(entry.getValue(), entry.getKey(), strings));
        } else if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(child -> visit(child, key, strings));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            strings.accept(key, element.getAsString());
        }
    }

    @Test
    void cavePatchPlacesOnlyWhereThePlantSurvivesAndRecordsEachFlower() {
        floor(sift, Blocks.DIRT.defaultBlockState(), 4);
        // Turning the columns from x = -4 to -1 to stone leaves dirt only on the east side, so any
        // plant standing on stone would fail the check below.
        for (int x = -4; x < 0; x++) for (int z = -4; z <= 4; z++) sift.setBlock(SOIL.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);

        int placed = SiftFlowerPatchFeature.placeCavePatch(sift, RandomSource.create(11), SOIL, ModBlocks.WHISPERBLOOM, true);
        // setUp emptied the level, so every whisperbloom or wildflowers block in it was placed by
        // the patch, and the count must equal the returned total.
        List<BlockPos> plants = sift.blocks.entrySet().stream()
                .filter(entry -> entry.getValue().is(ModBlocks.WHISPERBLOOM) || entry.getValue().is(Blocks.WILDFLOWERS))
                .map(Map.Entry::getKey).toList();
        assertTrue(placed > 2);
        assertEquals(placed, plants.size());
        for (BlockPos pos : plants) {
            assertTrue(sift.getBlockState(pos.below()).is(Blocks.DIRT), pos::toString);
            SiftLandmarkTracker.Kind kind = sift.getBlockState(pos).is(Blocks.WILDFLOWERS)
                    ? SiftLandmarkTracker.Kind.FLOWER_WILDFLOWERS : SiftLandmarkTracker.Kind.FLOWER_WHISPERBLOOM;
            // Each plant must be recorded under the soil below it, with the kind matching the
            // block actually placed.
            assertTrue(SiftLandmarkTracker.hasRecorded(kind, pos.below()), pos::toString);
        }
        assertTrue(plants.stream().anyMatch(pos -> sift.getBlockState(pos).is(Blocks.WILDFLOWERS)));
    }

    @Test
    void surfaceDecoratorRollsDensityOverFourAndPlantsTheFloorsPalette() {
        floor(sift, ModBlocks.CORAL_GROWTH.defaultBlockState(), 0);
        // Density 0 never plants, while density 4 makes the roll over four certain.
        assertFalse(SiftSurfaceDecorator.decorate(sift, RandomSource.create(1), SOIL, 0.0F));
        assertTrue(SiftSurfaceDecorator.decorate(sift, RandomSource.create(1), SOIL, 4.0F));
        BlockState plant = sift.getBlockState(SOIL.above());
        assertTrue(plant.is(ModBlocks.CORAL_BUSH) || plant.is(ModBlocks.BLUBBY_BERRIES_BUSH), plant::toString);
        // The same seed fails now because the block above SOIL is taken by the bush just planted.
        assertFalse(SiftSurfaceDecorator.decorate(sift, RandomSource.create(1), SOIL, 4.0F));

        int hits = 0;
        RandomSource random = RandomSource.create(2);
        // Density 1 gives a one in four chance, so about 100 hits are expected in 400 tries; air
        // is reset each time so an occupied block never causes a miss.
        for (int i = 0; i < 400; i++) {
            sift.setBlock(SOIL.above(), Blocks.AIR.defaultBlockState(), 3);
            if (SiftSurfaceDecorator.decorate(sift, random, SOIL, 1.0F)) hits++;
        }
        assertTrue(hits > 60 && hits < 140, "hits " + hits);

        sift.setBlock(SOIL, Blocks.STONE.defaultBlockState(), 3);
        sift.setBlock(SOIL.above(), Blocks.AIR.defaultBlockState(), 3);
        // Stone is not in the palette's floors, so nothing is planted even at density 4 and the
        // block above stays air.
        assertFalse(SiftSurfaceDecorator.decorate(sift, RandomSource.create(1), SOIL, 4.0F));
        assertTrue(sift.getBlockState(SOIL.above()).isAir());
    }

    @Test
    void organicNoiseStaysInRangeIsContinuousAcrossCellsAndVaries() {
        // Starting min at 1 and max at -1 lets the first sample replace both.
        double min = 1, max = -1;
        for (int i = 0; i < 2000; i++) {
            double x = i * 0.37 - 300, y = i * 0.11 - 50, z = i * -0.23;
            double value = SiftOrganicNoise.sample(42L, x, y, z);
            assertTrue(value >= -1 && value <= 1, "value " + value);
            min = Math.min(min, value);
            max = Math.max(max, value);
            // Moving the point by 1e-6 may change the value by at most 1e-3, which checks
            // continuity along the sampled line.
            assertEquals(value, SiftOrganicNoise.sample(42L, x + 1e-6, y, z - 1e-6), 1e-3);
        }
        // The spread must exceed half of the [-1, 1] range.
        assertTrue(max - min > 1.0);
        for (double edge : new double[] {-3, 0, 5}) {
            // Both sides of the whole-number x values -3, 0 and 5 must agree to 1e-6, so the value
            // does not jump across cell edges.
            assertEquals(SiftOrganicNoise.sample(7L, edge - 1e-9, 0.4, edge), SiftOrganicNoise.sample(7L, edge + 1e-9, 0.4, edge), 1e-6);
        }
        // A different seed must give a different value at the same point.
        assertFalse(SiftOrganicNoise.sample(1L, 2.5, 2.5, 2.5) == SiftOrganicNoise.sample(2L, 2.5, 2.5, 2.5));
    }
}
