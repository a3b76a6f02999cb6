/*
 * Checks the sculkers' lair and the abandoned camps on a started host server. It covers the lair's
 * piece layout built from templates the test puts in the template cache, the lair and camp
 * structure processors, and the shell sealed round lair pieces. It also covers the guards that
 * keep biome decoration out of lairs, camps and domes. setUp and tearDown clear and restore the
 * world state these tests change, and registered, decode and start build the registry entries and
 * structure starts each test needs.
 */
package evvomex.thesift.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.IchorWaterlogging;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SculkersLairAndCampsTest {
    private MinecraftServer server;
    private ServerLevel sift;
    private Holder<Biome> biome;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        biome = sift.biome;
        // Both levels lose their blocks and structure starts, so each test sees only what it adds;
        // the sift biome is saved first for tearDown.
        for (ServerLevel level : List.of(sift, server.overworld())) {
            level.blocks.clear();
            level.structureManager().starts.clear();
        }
    }

    @AfterEach
    void tearDown() {
        // Undoes what the tests change: the sift biome, registered portal vegetation floors, lair
        // templates in the cache, and the overworld's starts.
        sift.biome = biome;
        SiftPortalVegetation.clear();
        server.getStructureManager().templates.keySet().removeIf(template -> template.getPath().startsWith("sculkers_lair/"));
        server.overworld().structureManager().starts.clear();
    }

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("the_sift", path); }

    @SuppressWarnings("unchecked")
    private <T> T registered(ResourceKey<? extends Registry<T>> key, String path, T value) {
        // Adds the value only when the id is free and then returns what the registry holds. A
        // repeat call therefore hands back the first value and ignores the new one.
        MappedRegistry<T> registry = (MappedRegistry<T>) server.registryAccess().lookupOrThrow(key);
        if (!registry.containsKey(id(path))) Registry.register(registry, id(path), value);
        return registry.getValue(id(path));
    }

    private static <T> T decode(MapCodec<T> codec) {
        // Decodes from an empty JSON object, so every field of the codec needs a default or
        // getOrThrow throws.
        return codec.codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
    }

    private static StructureProcessor processor(String path) {
        // Looks up the processor type registered under the_sift and decodes a default instance of
        // it.
        return decode(BuiltInRegistries.STRUCTURE_PROCESSOR.getValue(id(path)).codec());
    }

    private Structure lair() { return registered(Registries.STRUCTURE, "sculkers_lair", decode(ModWorldgen.SCULKERS_LAIR.codec())); }

    private StructureStart start(Structure structure, BoundingBox... boxes) {
        // Makes one piece per box, in the given order, and adds the start to the sift's structure
        // manager.
        StructureStart start = new StructureStart(structure, Arrays.stream(boxes).map(StructurePiece::new).toList());
        sift.structureManager().starts.add(start);
        return start;
    }

    private Optional<Structure.GenerationStub> layLair(int corridorX) {
        registered(Registries.PROCESSOR_LIST, "sculkers_lair", new StructureProcessorList(List.of(processor("sculkers_lair"))));
        // Part names ending in an underscore get variants 1 to 6, while fixed names are written
        // six times under the same key. Every name also gets the treasure, crowded and
        // treasure-crowded suffixes.
        String[][] parts = {{"first_corridor_", "second_corridor_", "third_corridor_"}, {"first_connector_", "second_connector_"},
                {"mini_room_"}, {"first_corridor_ending_1", "monarch_room_1"}};
        // Sizes are per kind: corridors, connectors, mini rooms and endings, with the monarch room
        // at 37 by 16 by 28. The corridor's x length is the parameter, so a long corridor can make
        // pieces overlap.
        Vec3i[] sizes = {new Vec3i(corridorX, 12, 17), new Vec3i(12, 12, 12), new Vec3i(18, 12, 17), new Vec3i(11, 12, 8)};
        for (int kind = 0; kind < parts.length; kind++) {
            for (String part : parts[kind]) {
                for (int variant = 1; variant <= 6; variant++) {
                    for (String suffix : List.of("", "_treasure", "_crowded", "_treasure_crowded")) {
                        StructureTemplate template = new StructureTemplate();
                        template.size = part.equals("monarch_room_1") ? new Vec3i(37, 16, 28) : sizes[kind];
                        String name = part.endsWith("_") ? part + variant : part;
                        server.getStructureManager().templates.put(id("sculkers_lair/parts/" + name + suffix), template);
                    }
                }
            }
        }
        Structure lair = decode(ModWorldgen.SCULKERS_LAIR.codec());
        assertSame(ModWorldgen.SCULKERS_LAIR, lair.type());
        assertSame(ModWorldgen.SCULKERS_LAIR, BuiltInRegistries.STRUCTURE_TYPE.getValue(id("sculkers_lair")));
        // Chunk (2,-3) and seed 7 make the layout repeat on every run.
        return lair.findGenerationPoint(new Structure.GenerationContext(server.registryAccess(), server.getStructureManager(),
                new ChunkPos(2, -3), new WorldgenRandom(RandomSource.create(7L))));
    }

    @Test
    void testTemplatesGiveTheLairTenJoinedPieces() {
        Structure.GenerationStub stub = layLair(11).orElseThrow();
        // The stub sits at the chunk corner, 2 * 16 = 32 and -3 * 16 = -48, with y between 24 and
        // 40.
        assertEquals(32, stub.position().getX());
        assertEquals(-48, stub.position().getZ());
        assertTrue(stub.position().getY() >= 24 && stub.position().getY() <= 40);
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.generator().accept(builder);
        assertEquals(10, builder.pieces.size());
        for (int i = 1; i < builder.pieces.size(); i++) {
            BoundingBox box = builder.pieces.get(i).getBoundingBox();
            // Growing a box by one block on every side lets a piece that only touches an earlier
            // one count as joined. The unchanged box must still overlap no earlier piece.
            BoundingBox grown = new BoundingBox(box.minX() - 1, box.minY() - 1, box.minZ() - 1, box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
            assertTrue(builder.pieces.subList(0, i).stream().anyMatch(parent -> parent.getBoundingBox().intersects(grown)), "piece " + i + " joins on");
            for (StructurePiece other : builder.pieces.subList(0, i)) assertFalse(other.getBoundingBox().intersects(box));
        }
    }

    @Test
    void overlappingPiecesDropTheLair() {
        // With corridors 40 long the pieces overlap, and findGenerationPoint returns empty.
        assertTrue(layLair(40).isEmpty());
    }

    private static List<StructureBlockInfo> room(BlockPos water) {
        List<StructureBlockInfo> infos = new ArrayList<>();
        // Builds a 21 by 13 by 21 block of soulshale, hollow from 3 to 17 on x and z and from 3 to
        // 9 on y, leaving walls three blocks thick. A non-null water position replaces whatever is
        // there.
        for (int x = 0; x <= 20; x++) for (int y = 0; y <= 12; y++) for (int z = 0; z <= 20; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            boolean hollow = x >= 3 && x <= 17 && y >= 3 && y <= 9 && z >= 3 && z <= 17;
            BlockState state = pos.equals(water) ? Blocks.WATER.defaultBlockState()
                    : (hollow ? Blocks.AIR : ModBlocks.SOULSHALE).defaultBlockState();
            infos.add(new StructureBlockInfo(pos, state, null));
        }
        return infos;
    }

    private List<StructureBlockInfo> sculk(List<StructureBlockInfo> infos) {
        // Runs the lair processor with the same list as both original and processed input, at zero
        // offsets.
        return processor("sculkers_lair").finalizeProcessing(sift, BlockPos.ZERO, BlockPos.ZERO, infos, infos, new StructurePlaceSettings());
    }

    @Test
    void theLairProcessorGrowsSculkOnItsInnerWalls() {
        List<StructureBlockInfo> before = room(null);
        List<StructureBlockInfo> after = sculk(before);
        // The processor keeps size and order, so index i names the same position before and after.
        assertEquals(before.size(), after.size());
        int sculk = 0, catalysts = 0, veins = 0;
        for (int i = 0; i < before.size(); i++) {
            BlockPos pos = before.get(i).pos();
            BlockState was = before.get(i).state(), now = after.get(i).state();
            assertEquals(pos, after.get(i).pos());
            if (now.is(Blocks.SCULK)) {
                sculk++;
                assertTrue(was.is(ModBlocks.SOULSHALE));
                // The nearest-face distance of at least 2 means sculk replaces only the wall layer
                // facing the hollow, never the two outer layers.
                assertTrue(Math.min(Math.min(pos.getX(), 20 - pos.getX()), Math.min(Math.min(pos.getY(), 12 - pos.getY()), Math.min(pos.getZ(), 20 - pos.getZ()))) >= 2);
            } else if (now.is(Blocks.SCULK_CATALYST) || now.is(Blocks.SCULK_VEIN)) {
                // Catalysts and veins appear only where there was air.
                assertTrue(was.isAir());
                if (now.is(Blocks.SCULK_CATALYST)) catalysts++; else veins++;
            } else {
                // Every other entry keeps the very same state object.
                assertSame(was, now);
            }
        }
        assertTrue(sculk >= 12 && veins > 0 && catalysts <= 2, sculk + " sculk, " + veins + " veins, " + catalysts + " catalysts");
    }

    @Test
    void lairSculkKeepsAwayFromFluidsAndLeavesAnEmptyListAlone() {
        List<StructureBlockInfo> empty = new ArrayList<>();
        // An empty input comes back as the same list.
        assertSame(empty, sculk(empty));
        BlockPos water = new BlockPos(10, 3, 10);
        List<StructureBlockInfo> dry = sculk(room(null)), wet = sculk(room(water));
        Predicate<StructureBlockInfo> nearWater = info -> (info.state().is(Blocks.SCULK_VEIN) || info.state().is(Blocks.SCULK_CATALYST))
                && Math.abs(info.pos().getX() - 10) + Math.abs(info.pos().getZ() - 10) <= (info.pos().getY() == 3 ? 8 : info.pos().getY() == 4 ? 7 : -1);
        assertTrue(dry.stream().anyMatch(nearWater));
        // The dry room has such blocks where the water would be, and the same room with water at
        // (10,3,10) has none.
        assertFalse(wet.stream().anyMatch(nearWater));
    }

    @Test
    void placeInChunkSealsTheLairShell() {
        Structure lair = lair();
        BlockPos stone = new BlockPos(1, 31, 3), water = new BlockPos(4, 29, 4);
        sift.blocks.put(stone, Blocks.STONE.defaultBlockState());
        sift.blocks.put(water, Blocks.WATER.defaultBlockState());
        BoundingBox chunkBox = new BoundingBox(0, sift.getMinY(), 0, 15, sift.getMaxY() - 1, 15);
        ChunkGenerator generator = sift.getChunkSource().getGenerator();
        // Two lair pieces, (2,30,2)-(6,34,6) and (7,30,3)-(17,33,5), placed against a chunk box
        // covering x and z 0 to 15 over the whole height.
        start(lair, new BoundingBox(2, 30, 2, 6, 34, 6), new BoundingBox(7, 30, 3, 17, 33, 5))
                .placeInChunk(sift, sift.structureManager(), generator, RandomSource.create(0L), chunkBox, new ChunkPos(0, 0));
        // These one-block shell spots become CorruptedSiftStone.at for the world seed. They are
        // the water under the first piece, the spots above and beside it, and the spots above the
        // second piece at y 34 and beside it at z 6.
        for (BlockPos shell : List.of(water, new BlockPos(4, 35, 4), new BlockPos(1, 30, 6), new BlockPos(15, 34, 4), new BlockPos(7, 31, 6))) {
            assertEquals(CorruptedSiftStone.at(shell, sift.getSeed()), sift.getBlockState(shell), shell.toString());
        }
        // The stone at (1,31,3) also borders the first piece but is kept as it was.
        assertSame(Blocks.STONE, sift.getBlockState(stone).getBlock());
        // Inside each piece stays air. (16,31,2) borders the second piece but lies outside the
        // chunk box, and (0,31,3) is two blocks from the first piece.
        for (BlockPos open : List.of(new BlockPos(4, 32, 4), new BlockPos(7, 31, 4), new BlockPos(16, 31, 2), new BlockPos(0, 31, 3))) {
            assertTrue(sift.getBlockState(open).isAir(), open.toString());
        }
        sift.blocks.clear();
        Structure camp = registered(Registries.STRUCTURE, "abandoned_camp_coral", new Structure() {});
        for (Structure other : List.of(camp, new Structure() {})) {
            start(other, new BoundingBox(2, 30, 2, 6, 34, 6)).placeInChunk(sift, sift.structureManager(), generator, RandomSource.create(0L), chunkBox, new ChunkPos(0, 0));
        }
        // Neither a camp start nor an unregistered structure writes any blocks here, so the shell
        // comes from the lair alone.
        assertTrue(sift.blocks.isEmpty());
    }

    @Test
    void theCampProcessorFillsLootNextToIchorAndHangsVinesLast() {
        CompoundTag loot = new CompoundTag();
        loot.putString("LootTable", "the_sift:camp");
        BlockState fence = ModBlocks.OVERGROWN_WILLOW_FENCE.defaultBlockState();
        BlockState vine = ModBlocks.OVERGROWN_WILLOW_VINES.defaultBlockState().setValue(VineBlock.getPropertyForFace(Direction.NORTH), true);
        List<StructureBlockInfo> infos = List.of(
                new StructureBlockInfo(new BlockPos(0, 1, 0), vine, null),
                new StructureBlockInfo(new BlockPos(0, 2, 0), vine, null),
                new StructureBlockInfo(new BlockPos(1, 0, 0), fence, loot),
                new StructureBlockInfo(new BlockPos(2, 0, 0), ModFluids.ICHOR_BLOCK.defaultBlockState(), null),
                new StructureBlockInfo(new BlockPos(3, 0, 0), fence, null),
                new StructureBlockInfo(new BlockPos(5, 0, 0), fence, loot));
        List<StructureBlockInfo> out = processor("camp_coral_vines").finalizeProcessing(sift, BlockPos.ZERO, BlockPos.ZERO, infos, infos, new StructurePlaceSettings());
        // The non-vine entries come first in their input order, then the vines last with the upper
        // one first.
        assertEquals(List.of(new BlockPos(1, 0, 0), new BlockPos(2, 0, 0), new BlockPos(3, 0, 0), new BlockPos(5, 0, 0), new BlockPos(0, 2, 0), new BlockPos(0, 1, 0)),
                out.stream().map(StructureBlockInfo::pos).toList());
        // Only the looted fence next to the ichor block becomes ichorlogged, and it keeps the same
        // loot tag object. The unlooted fence beside the ichor and the looted fence at x 5, away
        // from it, stay unchanged.
        assertTrue(IchorWaterlogging.isIchorlogged(out.get(0).state()));
        assertSame(loot, out.get(0).nbt());
        assertSame(fence, out.get(2).state());
        assertSame(fence, out.get(3).state());
        // Reads bottom_north by name: the upper vine at y 2 has it false and the lower one at y 1
        // true.
        assertEquals(List.of(false, true), out.subList(4, 6).stream().map(info -> info.state().getValues().entrySet().stream()
                .filter(value -> value.getKey().getName().equals("bottom_north")).findFirst().orElseThrow().getValue()).toList());
    }

    private void decorate(WorldGenRegion region, PlacedFeature... features) {
        Biome decorated = new Biome();
        // Builds one decoration step holding the given features as a direct holder set; with no
        // features the step is empty.
        decorated.generationSettings = new BiomeGenerationSettings(List.of(HolderSet.direct(Arrays.stream(features).<Holder<PlacedFeature>>map(Holder::direct).toArray(Holder[]::new))));
        // Replaces the sift biome with this direct holder; tearDown restores it.
        sift.biome = Holder.direct(decorated);
        // Decorates chunk (0,0) through the given region, so features write through that region's
        // checks.
        sift.getChunkSource().getGenerator().applyBiomeDecoration(region, sift.getChunk(0, 0), sift.structureManager());
    }

    @Test
    void decorationCannotWriteIntoALairPiece() {
        start(lair(), new BoundingBox(4, 30, 4, 9, 36, 9));
        BlockPos inside = new BlockPos(5, 31, 5), outside = new BlockPos(2, 31, 5), floor = new BlockPos(12, 40, 12);
        // Registers a portal vegetation floor so allowsFloor can be checked both during and after
        // decoration.
        SiftPortalVegetation.register(floor);
        List<Boolean> seen = new ArrayList<>();
        Feature feature = new Feature() {
            @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
                // Records, during decoration, four results: a write inside the lair,
                // ensureCanWrite at (3,25,3), a write outside the lair, and allowsFloor for the
                // registered floor.
                seen.addAll(List.of(level.setBlock(inside, Blocks.STONE.defaultBlockState(), 2), level.ensureCanWrite(new BlockPos(3, 25, 3)),
                        level.setBlock(outside, Blocks.STONE.defaultBlockState(), 2), SiftPortalVegetation.allowsFloor(floor)));
                return true;
            }
            @Override public MapCodec<? extends Feature> codec() { return null; }
        };
        WorldGenRegion region = new WorldGenRegion(sift, new ChunkPos(0, 0));
        decorate(region, registered(Registries.PLACED_FEATURE, "sift_flower_patch_guarded", new PlacedFeature(Holder.direct(feature), List.of())));
        // Writes inside the piece and at (3,25,3), one block beside and five below it, are
        // refused. The outside write succeeds and the floor is allowed.
        assertEquals(List.of(false, false, true, true), seen);
        assertTrue(sift.getBlockState(inside).isAir());
        assertSame(Blocks.STONE, sift.getBlockState(outside).getBlock());
        // After decoration the floor is no longer allowed, and the same region can write inside
        // the lair again.
        assertFalse(SiftPortalVegetation.allowsFloor(floor));
        assertTrue(region.setBlock(inside, Blocks.STONE.defaultBlockState(), 2));
    }

    @Test
    void theGuardIsSiftOnlyAndANestedScopeKeepsTheOuterOne() {
        BoundingBox box = new BoundingBox(4, 30, 4, 9, 36, 9);
        start(lair(), box);
        server.overworld().structureManager().starts.add(new StructureStart(lair(), List.of(new StructurePiece(box))));
        BlockPos inside = new BlockPos(5, 31, 5);
        // A begin and end pair in the overworld leaves no protection behind.
        SiftCampProtection.endDecoration(SiftCampProtection.beginDecoration(new WorldGenRegion(server.overworld(), new ChunkPos(0, 0)), inside));
        assertFalse(SiftCampProtection.protectsDecoration(inside));
        SiftCampProtection outer = SiftCampProtection.beginDecoration(sift, inside);
        SiftCampProtection inner = SiftCampProtection.beginDecoration(sift, new BlockPos(800, 0, 800));
        // With no guard active, beginDecoration returns null here, yet the lair is protected until
        // the matching endDecoration.
        assertNull(outer);
        assertTrue(SiftCampProtection.protectsDecoration(inside));
        SiftCampProtection.endDecoration(inner);
        // Ending the nested scope with what it returned leaves the lair guarded; only ending the
        // outer one with null clears it.
        assertTrue(SiftCampProtection.protectsDecoration(inside));
        SiftCampProtection.endDecoration(outer);
        assertFalse(SiftCampProtection.protectsDecoration(inside));
    }

    @Test
    void domesGuardTheirCircleLairsAMarginAndCampsTheirBoxes() {
        start(registered(Registries.STRUCTURE, "ichor_dome_coral", new Structure() {}), new BoundingBox(0, 60, 0, 10, 70, 10));
        start(registered(Registries.STRUCTURE, "abandoned_camp_coral", new Structure() {}), new BoundingBox(40, 60, 0, 49, 65, 9));
        start(lair(), new BoundingBox(80, 30, 0, 89, 36, 9));
        // Builds a guard around the dome, camp and lair starts in the sift.
        SiftCampProtection guard = SiftCampProtection.around(sift, 0, 0, 95, 15);
        // The dome guards a circle round its box centre (5,5), reaching from 5 below to 2 above
        // the box; (0,72,5) at distance 5 is inside it. The camp guard reaches 5 below its box.
        // The lair's adds a block on each side, 5 below and 2 above.
        for (BlockPos in : List.of(new BlockPos(5, 55, 5), new BlockPos(0, 72, 5), new BlockPos(2, 65, 2), new BlockPos(40, 55, 0), new BlockPos(79, 25, -1), new BlockPos(90, 38, 10))) {
            assertTrue(guard.contains(in), in.toString());
        }
        // (1,65,1) is about 5.7 from the dome centre, so it falls outside even though it lies in
        // the box. (5,54,5) and (5,73,5) are one step past the dome's vertical reach. (39,60,0) is
        // one west of the camp box, and (78,30,0) is two west and (85,24,5) six below the lair.
        for (BlockPos out : List.of(new BlockPos(1, 65, 1), new BlockPos(5, 54, 5), new BlockPos(5, 73, 5), new BlockPos(39, 60, 0), new BlockPos(78, 30, 0), new BlockPos(85, 24, 5))) {
            assertFalse(guard.contains(out), out.toString());
        }
    }

    @Test
    void applyBiomeDecorationPlantsOpenCampGroundInItsChunk() {
        start(registered(Registries.STRUCTURE, "abandoned_camp_coral", new Structure() {}), new BoundingBox(2, 40, 2, 20, 44, 13));
        // Lays a floor at y 40 across the camp box: healthy sculk, except siftslate at z 13, with
        // stone at y 44 over the z 2 row.
        for (int x = 2; x <= 20; x++) for (int z = 2; z <= 13; z++) {
            sift.blocks.put(new BlockPos(x, 40, z), (z == 13 ? ModBlocks.SIFTSLATE : ModBlocks.HEALTHY_SCULK).defaultBlockState());
            if (z == 2) sift.blocks.put(new BlockPos(x, 44, z), Blocks.STONE.defaultBlockState());
        }
        // No features are passed, so any block at y 41 comes from decoration's own camp planting.
        decorate(new WorldGenRegion(sift, new ChunkPos(0, 0)));
        List<BlockPos> plants = sift.blocks.keySet().stream().filter(pos -> pos.getY() == 41).toList();
        assertTrue(plants.size() > 10, plants.toString());
        for (BlockPos plant : plants) {
            assertSame(ModBlocks.HEALTHY_SCULK_SPROUTS, sift.getBlockState(plant).getBlock());
            // Sprouts appear only inside chunk (0,0), so x stays at most 15. They grow only on
            // healthy sculk without the stone above, so z stays strictly between 2 and 13.
            assertTrue(plant.getX() <= 15 && plant.getZ() > 2 && plant.getZ() < 13, plant.toString());
        }
    }
}
