/*
 * Drives the hooks the sift adds to vanilla behaviour, using a started host server. It covers
 * where ichor snow may form, natural pig spawns, the charge of generated sculk spreaders, sculk
 * growth inside the sculkers' lair, and how renamed ids resolve in each registry. setUp empties
 * the sift's blocks and block light so each test sees only what it places. inBiome swaps the biome
 * a level reports.
 */
package evvomex.thesift.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SculkBlock;
import net.minecraft.world.level.block.SculkSpreader;
import net.minecraft.world.level.block.state.BlockState;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftWorldMixinsTest {
    /**
     * At y 100 this lies in the top layer of the lair box used in the sculk test, while
     * POS.above() is just outside it.
     */
    private static final BlockPos POS = new BlockPos(3, 100, 3);
    /**
     * Created once and shared by every test, so its draws carry on from one call to the next.
     */
    private static final RandomSource RANDOM = RandomSource.create(5);
    private MinecraftServer server;
    private ServerLevel sift;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        sift.blocks.clear();
        sift.blockLight.clear();
    }

    private void inBiome(ServerLevel level, ResourceKey<Biome> key) {
        // Sets the level's biome field directly to the registered holder, so the checks that
        // follow see that biome.
        level.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }

    @Test
    void ichorSnowFormsOnlyInDimPeaksOnAirOrIchorSnowWhereItSurvives() {
        Biome biome = new Biome();
        inBiome(sift, TheSiftDimension.ICHOR_SNOWY_PEAKS);
        // In the peaks, air with nothing under it gets no snow.
        assertFalse(biome.shouldSnow(sift, POS));
        sift.setBlock(POS.below(), Blocks.STONE.defaultBlockState(), 3);
        // Stone below makes the spot eligible.
        assertTrue(biome.shouldSnow(sift, POS));
        sift.setBlock(POS, ModBlocks.ICHOR_SNOW.defaultBlockState(), 3);
        // A spot already holding ichor snow still answers true.
        assertTrue(biome.shouldSnow(sift, POS));
        sift.setBlock(POS, Blocks.SNOW.defaultBlockState(), 3);
        // Vanilla snow in the spot stops it.
        assertFalse(biome.shouldSnow(sift, POS));
        sift.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        sift.blockLight.put(POS, 10);
        // Block light of 10 stops it too.
        assertFalse(biome.shouldSnow(sift, POS));
        sift.blockLight.clear();
        inBiome(sift, TheSiftDimension.SIFT_WASTES);
        // Outside the peaks biome the answer is false, even with stone still below.
        assertFalse(biome.shouldSnow(sift, POS));
        assertFalse(biome.shouldSnow(sift, new BlockPos(3, 300, 3)));
        ServerLevel overworld = server.overworld();
        overworld.blockLight.put(POS, 15);
        // In the overworld, block light 15 does not stop snow, so the light check seen in the sift
        // does not apply there.
        assertTrue(biome.shouldSnow(overworld, POS));
        overworld.blockLight.clear();
    }

    @Test
    void wildPigsDoNotSpawnInTheSift() {
        ServerPlayer watcher = new ServerPlayer(sift);
        // A player is put in the sift for the spawn checks and removed again at the end of the
        // test.
        watcher.setPos(POS.getX() + 40, POS.getY(), POS.getZ());
        server.players.add(watcher);
        // In the sift, natural and chunk-generation pig spawns are refused while a spawn egg still
        // works. Overworld pigs and sift cows are unaffected.
        assertFalse(SpawnPlacements.checkSpawnRules(EntityTypes.PIG, sift, EntitySpawnReason.NATURAL, POS, RANDOM));
        assertFalse(SpawnPlacements.checkSpawnRules(EntityTypes.PIG, sift, EntitySpawnReason.CHUNK_GENERATION, POS, RANDOM));
        assertTrue(SpawnPlacements.checkSpawnRules(EntityTypes.PIG, sift, EntitySpawnReason.SPAWN_ITEM_USE, POS, RANDOM));
        assertTrue(SpawnPlacements.checkSpawnRules(EntityTypes.PIG, server.overworld(), EntitySpawnReason.NATURAL, POS, RANDOM));
        assertTrue(SpawnPlacements.checkSpawnRules(EntityTypes.COW, sift, EntitySpawnReason.NATURAL, POS, RANDOM));
        server.players.remove(watcher);
    }

    private int chargeAfterUpdate(ServerLevel level, boolean worldGeneration) {
        // A cursor carrying 10 charge sits at POS. The returned charge shows whether the update
        // kept the charge or dropped it.
        SculkSpreader.ChargeCursor cursor = new SculkSpreader.ChargeCursor(POS, 10);
        cursor.update(level, POS, RANDOM, new SculkSpreader(worldGeneration), true);
        return cursor.getCharge();
    }

    @Test
    void generatedSculkStaysInTheCorruptedSift() {
        inBiome(sift, TheSiftDimension.SIFT_WASTES);
        // In SIFT_WASTES a world-generation spreader loses all its charge. A normal spreader, the
        // overworld and the corrupted sift all keep the full 10.
        assertEquals(0, chargeAfterUpdate(sift, true));
        assertEquals(10, chargeAfterUpdate(sift, false));
        assertEquals(10, chargeAfterUpdate(server.overworld(), true));
        inBiome(sift, TheSiftDimension.CORRUPTED_SIFT);
        assertEquals(10, chargeAfterUpdate(sift, true));
    }

    @Test
    void sculkInsideTheLairGrowsDownwardVeins() {
        Registry<Structure> structures = server.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Identifier lairId = Identifier.fromNamespaceAndPath("the_sift", "sculkers_lair");
        if (!structures.containsKey(lairId)) Registry.register(structures, lairId, new Structure() {});
        sift.structureManager().starts.clear();
        // Registers a lair start whose only piece spans y 90 to 100, so POS at y 100 is inside it
        // and POS.above() at 101 is not.
        sift.structureManager().starts.add(new StructureStart(structures.getValue(lairId),
                List.of(new StructurePiece(new BoundingBox(0, 90, 0, 10, 100, 10)))));
        SculkBlock sculk = (SculkBlock) Blocks.SCULK;
        // Inside the lair, sculk grows a vein with its down face set. With the last argument true,
        // or one block above the lair, the down face stays unset.
        BlockState vein = sculk.getRandomGrowthState(sift, POS, RANDOM, false);
        assertSame(Blocks.SCULK_VEIN, vein.getBlock());
        assertTrue(vein.getValue(MultifaceBlock.getFaceProperty(Direction.DOWN)));
        assertFalse(sculk.getRandomGrowthState(sift, POS, RANDOM, true).getValue(MultifaceBlock.getFaceProperty(Direction.DOWN)));
        assertFalse(sculk.getRandomGrowthState(sift, POS.above(), RANDOM, false).getValue(MultifaceBlock.getFaceProperty(Direction.DOWN)));
    }

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("the_sift", path); }

    @Test
    void renamedIdsResolveInTheirOwnRegistryOnly() {
        // the_sift:overgrown_lotus resolves to the blue saucer bloom block and exists as an item
        // id, but the same path under the minecraft namespace does not resolve.
        assertSame(ModBlocks.BLUE_SAUCER_BLOOM, BuiltInRegistries.BLOCK.getValue(id("overgrown_lotus")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceKey.create(Registries.ITEM, id("overgrown_lotus"))));
        assertNull(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "overgrown_lotus")));
        // Fresh registries keyed like the vanilla entity, sound and item registries check renaming
        // per registry. In the entity registry a sifter id finds the entry stored as seedling,
        // while a block lookup of sifter finds nothing.
        MappedRegistry<String> entities = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ENTITY_TYPE.identifier()));
        Registry.register(entities, id("seedling"), "seedling");
        Registry.register(entities, id("blue_saucer_bloom"), "bloom");
        assertEquals("seedling", entities.get(id("sifter")).orElseThrow().value());
        // The lotus rename does not carry into the entity registry.
        assertFalse(entities.containsKey(id("overgrown_lotus")));
        assertNull(BuiltInRegistries.BLOCK.getValue(id("sifter")));
        MappedRegistry<String> sounds = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.SOUND_EVENT.identifier()));
        Registry.register(sounds, id("entity.seedling.ambient"), "ambient");
        // Sound ids rename the sifter segment inside a longer path as well.
        assertEquals("ambient", sounds.getValue(id("entity.sifter.ambient")));
        MappedRegistry<String> items = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ITEM.identifier()));
        Registry.register(items, id("seedling_spawn_egg"), "egg");
        // Spawn egg items follow the same renaming.
        assertEquals("egg", items.getValue(ResourceKey.create(ResourceKey.createRegistryKey(Registries.ITEM.identifier()), id("sifter_spawn_egg"))));
    }
}
