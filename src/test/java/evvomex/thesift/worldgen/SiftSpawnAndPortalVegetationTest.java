/*
 * Exercises the Sift dimension's spawning and portal-vegetation rules against a SiftHost test
 * server. That server's levels expose their block map, entity list, biome, game time, difficulty
 * and unloaded chunks as plain fields. Covered are natural-spawn checks, per-area spawn budgets,
 * sculk-blob residents spawned by the world tick, plant replay on the main portal's decks, repair
 * of abandoned portal decks, refusal of sculk in world generation, bonemeal on bright coral
 * growth, and where an arrival stands. setUp saves every piece of shared state the tests change,
 * and tearDown writes it back, so each test begins from an empty Sift level with the Sift wastes
 * biome.
 */
package evvomex.thesift.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.MapCodec;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.entity.DarkSnifferEntity;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.entity.ScavengerEntity;
import evvomex.thesift.entity.StalkerEntity;
import evvomex.thesift.world.SiftPortalStructure;
import evvomex.thesift.world.SiftTeleportManager;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftSpawnAndPortalVegetationTest {
    private static final BlockPos SPOT = new BlockPos(-3000, 70, -3000);
    private static final Identifier MAIN_PORTAL = Identifier.fromNamespaceAndPath("the_sift", "main_portal");
    /**
     * SWAPPED and KEPT are floor blocks inside the origin chunk that the replay feature tries to
     * overwrite. The portal test expects the write to SWAPPED to land and the write to KEPT to be
     * dropped.
     */
    private static final BlockPos SWAPPED = new BlockPos(3, 63, 3), KEPT = new BlockPos(2, 63, 3);
    private MinecraftServer server;
    private ServerLevel sift;
    private Holder<Biome> biome;
    private long gameTime;
    private CompoundTag portal;
    private List<ServerPlayer> players;
    /**
     * Holds, for each landmark kind, the positions recorded before the test. tearDown uses it to
     * undo whatever the test recorded or forgot.
     */
    private final Map<SiftLandmarkTracker.Kind, List<BlockPos>> records = new EnumMap<>(SiftLandmarkTracker.Kind.class);

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        sift.blocks.clear();
        sift.entities.clear();
        // The biome and game time are saved here, before biome() below and the tests overwrite
        // them.
        biome = sift.biome;
        gameTime = sift.gameTime;
        // The main portal's stored tag is saved because several tests replace it. tearDown writes
        // it back before rebuilding the reservation.
        portal = server.getCommandStorage().get(MAIN_PORTAL);
        players = new ArrayList<>(server.players);
        for (SiftLandmarkTracker.Kind kind : SiftLandmarkTracker.Kind.values()) records.put(kind, SiftLandmarkTracker.snapshot(kind));
        // Sift wastes is the default, so a test that needs another biome must set it itself.
        biome(TheSiftDimension.SIFT_WASTES);
    }

    @AfterEach
    void tearDown() {
        sift.blocks.clear();
        sift.entities.clear();
        sift.biome = biome;
        sift.gameTime = gameTime;
        // Difficulty is reset to NORMAL rather than to a saved value.
        sift.difficulty = Difficulty.NORMAL;
        server.players.clear();
        server.players.addAll(players);
        server.getCommandStorage().set(MAIN_PORTAL, portal);
        // This must follow the storage write above, so that the rebuilt portal reservation matches
        // the restored tag.
        SiftPortalStructure.restoreReservation(server);
        SiftPortalVegetation.clear();
        SiftSpawnBudget.clear();
        // For each kind, positions the test added are forgotten first, then every earlier position
        // is recorded again. This also restores any that the test forgot.
        records.forEach((kind, before) -> {
            SiftLandmarkTracker.snapshot(kind).stream().filter(pos -> !before.contains(pos)).forEach(pos -> SiftLandmarkTracker.forget(kind, pos));
            before.forEach(pos -> SiftLandmarkTracker.record(kind, pos));
        });
    }

    private void biome(ResourceKey<Biome> key) { sift.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key); }

    /**
     * Places a player dx blocks east of the block centre of at. For example, player(SPOT, 40)
     * stands at x = -3000 + 0.5 + 40 = -2959.5, which is 40 blocks from SPOT's centre.
     */
    private ServerPlayer player(BlockPos at, double dx) {
        ServerPlayer player = new ServerPlayer(sift);
        player.setPos(at.getX() + 0.5 + dx, at.getY(), at.getZ() + 0.5);
        // A player of the server, as the host adds its own.
        server.players.add(player);
        return player;
    }

    /**
     * Lines mobs up along x, one block apart, starting at SPOT's column and 3 blocks south of it.
     * Only the persistent flag decides whether the spawn budget counts them.
     */
    private <T extends Mob> void mobs(EntityType<T> type, int count, boolean persistent) {
        for (int i = 0; i < count; i++) {
            T mob = type.create(sift);
            mob.setPos(SPOT.getX() + 0.5 + i, SPOT.getY(), SPOT.getZ() + 3.5);
            if (persistent) mob.setPersistenceRequired();
            sift.addFreshEntity(mob);
        }
    }

    /**
     * Checks a natural spawn at SPOT with a fixed seed of 1, so the same setup always gives the
     * same answer.
     */
    private boolean natural(EntityType<?> type) {
        return SpawnPlacements.checkSpawnRules(type, sift, EntitySpawnReason.NATURAL, SPOT, RandomSource.create(1));
    }

    /**
     * Fills a square of side 2 * radius + 1 at center's height. For example, radius 2 lays 5 x 5 =
     * 25 blocks.
     */
    private void floor(BlockPos center, int radius, Block block) {
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) sift.blocks.put(center.offset(x, 0, z), block.defaultBlockState());
    }

    @Test
    void aNaturalSeedlingInTheSiftNeedsAWatcherWithin128() {
        floor(SPOT.below(), 2, ModBlocks.SIFTSLATE);
        assertFalse(natural(ModEntities.SEEDLING));
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.SEEDLING, sift, EntitySpawnReason.SPAWNER, SPOT, RandomSource.create(1)));
        player(SPOT, 40);
        assertTrue(natural(ModEntities.SEEDLING));
    }

    @Test
    void capsScaleAndCountNonPersistentMobsWhileSiftersAndAllaysHaveTheirOwnLimits() {
        // The scaled cap follows its second argument: 578 gives 140 and 289 gives exactly half of
        // that, 70. MISC always gets 0.
        assertEquals(140, SiftSpawnBudget.scaledCap(MobCategory.MONSTER, 578));
        assertEquals(70, SiftSpawnBudget.scaledCap(MobCategory.MONSTER, 289));
        assertEquals(0, SiftSpawnBudget.scaledCap(MobCategory.MISC, 289));
        floor(SPOT.below(), 6, ModBlocks.SIFTSLATE);
        ServerPlayer watcher = player(SPOT, 40);
        // With one watcher, the monster budget equals the 289 cap of 70. One non-persistent
        // seedling lowers it to 69, while eleven persistent ones leave it there, so only
        // non-persistent mobs are counted.
        assertEquals(70, SiftSpawnBudget.available(sift, SPOT, MobCategory.MONSTER));
        mobs(ModEntities.SEEDLING, 1, false);
        assertEquals(69, SiftSpawnBudget.available(sift, SPOT, MobCategory.MONSTER));
        mobs(ModEntities.SEEDLING, 11, true);
        assertEquals(69, SiftSpawnBudget.available(sift, SPOT, MobCategory.MONSTER));
        // At this point a natural nester is refused but an allay is allowed. Six persistent allays
        // then exhaust the Sift's allay limit, yet the same allay spawn still passes in the
        // overworld.
        assertFalse(natural(ModEntities.NESTER));
        assertTrue(natural(EntityType.ALLAY));
        mobs(EntityType.ALLAY, 6, true);
        assertFalse(natural(EntityType.ALLAY));
        assertTrue(SpawnPlacements.checkSpawnRules(EntityType.ALLAY, server.overworld(), EntitySpawnReason.NATURAL, SPOT, RandomSource.create(1)));

        // Once the mobs are gone, Peaceful zeroes the monster and sifter budgets but leaves the
        // allay budget at 6.
        sift.entities.removeIf(entity -> entity instanceof Mob);
        sift.difficulty = Difficulty.PEACEFUL;
        assertEquals(0, SiftSpawnBudget.available(sift, SPOT, MobCategory.MONSTER));
        assertEquals(0, SiftSpawnBudget.availableSifters(sift, SPOT));
        assertEquals(6, SiftSpawnBudget.availableAllays(sift, SPOT));
        sift.difficulty = Difficulty.NORMAL;
        // Moving the watcher to 20 blocks from SPOT gives no sifter budget. Moving it back to 40
        // as a spectator gives no creature budget, so a spectator does not count as a watcher.
        watcher.setPos(SPOT.getX() + 20.5, SPOT.getY(), SPOT.getZ() + 0.5);
        assertEquals(0, SiftSpawnBudget.availableSifters(sift, SPOT));
        watcher.setPos(SPOT.getX() + 40.5, SPOT.getY(), SPOT.getZ() + 0.5);
        watcher.setGameMode(GameType.SPECTATOR);
        assertEquals(0, SiftSpawnBudget.available(sift, SPOT, MobCategory.CREATURE));
    }

    @Test
    void sculkOutsideTheCorruptedSiftBlocksNaturalSpawns() {
        sift.setBlock(SPOT.below(), Blocks.SCULK.defaultBlockState(), 3);
        player(SPOT, 40);
        assertTrue(SiftSculkBlobResidents.blocksNaturalSpawn(sift, SPOT));
        assertEquals(0, SiftSpawnBudget.available(sift, SPOT, MobCategory.CREATURE));
        biome(TheSiftDimension.CORRUPTED_SIFT);
        assertFalse(SiftSculkBlobResidents.blocksNaturalSpawn(sift, SPOT));
        assertEquals(10, SiftSpawnBudget.available(sift, SPOT, MobCategory.CREATURE));
        ServerLevel overworld = server.overworld();
        overworld.setBlock(SPOT.below(), Blocks.SCULK.defaultBlockState(), 3);
        assertFalse(SiftSculkBlobResidents.blocksNaturalSpawn(overworld, SPOT));
        // tearDown clears only the Sift level, so the overworld block is removed here.
        overworld.blocks.remove(SPOT.below());
    }

    @Test
    void theSiftsWorldTickSpawnsAPendingBlobsResidentsTwoAtATime() {
        BlockPos center = SiftSurfaceSculkRegionFeature.residentCenter(sift.getSeed(), SPOT);
        // A radius of 60 lays 121 x 121 sculk around the resident centre, which is derived from
        // the seed and SPOT.
        floor(center.below(), 60, Blocks.SCULK);
        SiftSculkBlobResidents.record(center);
        player(center, 0);
        // At game time 1001 the world tick spawns nothing. At 1000 it spawns, and the time stays
        // at 1000 for all four ticks below.
        sift.gameTime = 1001;
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(sift);
        assertTrue(residents().isEmpty());

        sift.gameTime = 1000;
        int sniffers = SiftSculkBlobResidents.darkSnifferCount(sift.getSeed(), center);
        List<Integer> counts = new ArrayList<>();
        for (int tick = 0; tick < 4; tick++) {
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(sift);
            counts.add(residents().size());
        }
        // Residents arrive two per tick up to a total of sniffers + 2 stalkers + 1 scavenger. With
        // one sniffer the total is 4, giving 2, 4, 4, 4. With two sniffers the total is 5, giving
        // 2, 4, 5, 5.
        assertEquals(sniffers == 1 ? List.of(2, 4, 4, 4) : List.of(2, 4, 5, 5), counts);
        assertEquals(List.of(sniffers, 2, 1), List.of(count(DarkSnifferEntity.class), count(StalkerEntity.class), count(ScavengerEntity.class)));
        // Each resident must be persistent and stand on sculk inside the blob's seeded shape.
        assertTrue(residents().stream().allMatch(mob -> mob.isPersistenceRequired() && sift.getBlockState(mob.blockPosition().below()).is(Blocks.SCULK)
                && SiftSurfaceSculkRegionFeature.blobShape(sift.getSeed(), center).test(mob.blockPosition().below())));
        // Spawning moves the blob's record from pending to spawned.
        assertTrue(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_SPAWNED, center));
        assertFalse(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_PENDING, center));
    }

    private List<Mob> residents() {
        return sift.entities.stream().filter(Mob.class::isInstance).map(Mob.class::cast).toList();
    }

    private int count(Class<? extends Entity> type) { return (int) sift.entities.stream().filter(type::isInstance).count(); }

    /** Plants every column of a deck's chunk at the height the level gives, and tries to swap two floors. */
    private void replayedPlants() {
        // The test feature is registered only once, because the registry belongs to the server
        // that every test shares.
        MappedRegistry<PlacedFeature> registry = (MappedRegistry<PlacedFeature>) server.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        Identifier id = Identifier.fromNamespaceAndPath("the_sift", "sift_flower_patch_replay_test");
        if (!registry.containsKey(id)) Registry.register(registry, id, new PlacedFeature(Holder.direct(new Feature() {
            @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
                // Puts fronds at the MOTION_BLOCKING height of each of the 16 x 16 columns from
                // origin, which is the block just above each floor.
                for (int x = origin.getX(); x < origin.getX() + 16; x++) for (int z = origin.getZ(); z < origin.getZ() + 16; z++) {
                    level.setBlock(new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z), ModBlocks.OVERGROWN_FRONDS.defaultBlockState(), 2);
                }
                // After planting, the feature tries to change two floors. The portal test expects
                // only the SWAPPED write to survive the replay.
                level.setBlock(SWAPPED, ModBlocks.CORAL_SOIL.defaultBlockState(), 2);
                level.setBlock(KEPT, Blocks.STONE.defaultBlockState(), 2);
                return true;
            }
            @Override public MapCodec<? extends Feature> codec() { return null; }
        }), List.of()));
        // A biome whose generation settings hold only the test feature, so any replay runs exactly
        // that feature.
        Biome decorated = new Biome();
        decorated.generationSettings = new BiomeGenerationSettings(List.of(HolderSet.direct(Holder.direct(registry.getValue(id)))));
        sift.biome = Holder.direct(decorated);
    }

    /**
     * A floor counts as planted only when fronds sit directly on it.
     */
    private boolean planted(BlockPos floor) { return sift.getBlockState(floor.above()).is(ModBlocks.OVERGROWN_FRONDS); }

    @Test
    void theMainPortalsArrivalReplaysPlantsOnItsSoilFloorsOnly() {
        // An empty tag replaces the saved portal before the reservation is rebuilt. The test then
        // reads the reserved box back from reservedArea().
        server.getCommandStorage().set(MAIN_PORTAL, new CompoundTag());
        SiftPortalStructure.restoreReservation(server);
        replayedPlants();
        // Builds a 29 x 29 deck at y 63 of growth floor, except the column x = 5, which is stone.
        for (int x = -14; x <= 14; x++) for (int z = -14; z <= 14; z++) {
            sift.blocks.put(new BlockPos(x, 63, z), (x == 5 ? Blocks.STONE : ModBlocks.SIFTSLATE_GROWTH).defaultBlockState());
        }
        BlockPos roofed = new BlockPos(-4, 63, 4);
        // A stone block seven above this floor does not stop it from being planted.
        sift.blocks.put(roofed.above(7), Blocks.STONE.defaultBlockState());
        SiftPortalStructure.arrival(sift);

        var box = SiftPortalStructure.reservedArea();
        for (int x = -14; x <= 14; x++) for (int z = -14; z <= 14; z++) {
            BlockPos floor = new BlockPos(x, 63, z);
            // A floor is planted exactly when it is growth and lies within 8 blocks of the
            // reserved box on x and z.
            boolean deck = x != 5 && x >= box.minX() - 8 && x <= box.maxX() + 8 && z >= box.minZ() - 8 && z <= box.maxZ() + 8;
            assertEquals(deck, planted(floor), floor.toString());
        }
        assertTrue(planted(roofed));
        assertSame(ModBlocks.CORAL_SOIL, sift.getBlockState(SWAPPED).getBlock());
        assertSame(ModBlocks.SIFTSLATE_GROWTH, sift.getBlockState(KEPT).getBlock());
        // Nothing is written below the deck at y 63.
        assertTrue(sift.blocks.keySet().stream().allMatch(pos -> pos.getY() >= 63));
        // After arrival, an ordinary setBlock to KEPT succeeds, so the write was dropped only
        // during the replay.
        assertTrue(sift.setBlock(KEPT, Blocks.STONE.defaultBlockState(), 3));

        BlockPos corner = new BlockPos(box.minX(), box.minY(), box.minZ());
        // The replay's recorded area holds SWAPPED until clear() empties it. The box's z span is
        // maxZ - minZ + 1.
        assertTrue(SiftPortalVegetation.around(corner, box.getXSpan(), box.maxZ() - box.minZ() + 1, 8).contains(SWAPPED));
        SiftPortalVegetation.clear();
        assertTrue(SiftPortalVegetation.around(corner, box.getXSpan(), box.maxZ() - box.minZ() + 1, 8).isEmpty());
    }

    @Test
    void anAbandonedPortalsBareDecksAreRepairedOnceOverServerTicks() {
        // Seven below SPOT, with two 3 x 3 growth patches centred at offsets (3, 3) and (13, 3).
        // Only the second patch holds a plant, chard on its centre.
        BlockPos center = SPOT.below(7);
        replayedPlants();
        floor(center.offset(3, 0, 3), 1, ModBlocks.SIFTSLATE_GROWTH);
        floor(center.offset(13, 0, 3), 1, ModBlocks.SIFTSLATE_GROWTH);
        BlockPos grown = center.offset(13, 1, 3);
        sift.blocks.put(grown, ModBlocks.OVERGROWN_CHARD.defaultBlockState());
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL, center);
        player(center, 0);
        sift.gameTime = 1000;
        // Runs at most 100 server ticks and stops at the first tick that records the repair.
        for (int tick = 0; tick < 100 && !SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.PORTAL_VEGETATION_REPAIRED, center); tick++) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
        assertTrue(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.PORTAL_VEGETATION_REPAIRED, center));
        // The bare patch receives fronds on all nine floors. The patch that already had chard
        // receives none, and its chard is kept.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            assertTrue(planted(center.offset(3 + x, 0, 3 + z)));
            assertFalse(planted(center.offset(13 + x, 0, 3 + z)));
        }
        assertSame(ModBlocks.OVERGROWN_CHARD, sift.getBlockState(grown).getBlock());
    }

    @Test
    void sculkIsRefusedOnTheIchorSnowyPeaksSurfaceOnly() {
        WorldGenRegion region = new WorldGenRegion(sift, new ChunkPos(0, 0));
        // A siftslate column from 60 to 100, so top is the first air above it and buried lies
        // inside it.
        for (int y = 60; y <= 100; y++) sift.blocks.put(new BlockPos(3, y, 3), ModBlocks.SIFTSLATE.defaultBlockState());
        BlockPos top = new BlockPos(3, 101, 3), buried = new BlockPos(3, 90, 3);
        biome(TheSiftDimension.ICHOR_SNOWY_PEAKS);
        // In Ichor snowy peaks, the region refuses sculk and shriekers on the surface, leaving air
        // there. It still accepts buried sculk and non-sculk blocks above the surface.
        assertFalse(region.setBlock(top, Blocks.SCULK.defaultBlockState(), 2));
        assertFalse(region.setBlock(top, Blocks.SCULK_SHRIEKER.defaultBlockState(), 2));
        assertTrue(sift.getBlockState(top).isAir());
        assertTrue(region.setBlock(buried, Blocks.SCULK.defaultBlockState(), 2));
        assertTrue(region.setBlock(top.above(), Blocks.STONE.defaultBlockState(), 2));
        sift.blocks.remove(top.above());
        biome(TheSiftDimension.SIFT_WASTES);
        // The same surface write succeeds in Sift wastes.
        assertTrue(region.setBlock(top, Blocks.SCULK.defaultBlockState(), 2));
    }

    @Test
    void bonemealOnBrightCoralGrowthGrowsItsPaletteOnTheSameSoilOnly() {
        BlockPos soil = SPOT.below();
        // A 13 x 13 soil layer: bright coral growth where x <= 0 and plain coral growth east of
        // that.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
            sift.blocks.put(soil.offset(x, 0, z), (x <= 0 ? ModBlocks.BRIGHT_CORAL_GROWTH : ModBlocks.CORAL_GROWTH).defaultBlockState());
        }
        BonemealableBlock growth = (BonemealableBlock) ModBlocks.BRIGHT_CORAL_GROWTH;
        BlockState state = ModBlocks.BRIGHT_CORAL_GROWTH.defaultBlockState();
        // Stone over the soil makes it an invalid bonemeal target, and removing the stone makes it
        // valid again.
        sift.blocks.put(SPOT, Blocks.STONE.defaultBlockState());
        assertFalse(growth.isValidBonemealTarget(sift, soil, state, BonemealSource.ITEM));
        sift.blocks.remove(SPOT);
        assertTrue(growth.isValidBonemealTarget(sift, soil, state, BonemealSource.ITEM));
        growth.performBonemeal(sift, RandomSource.create(7), soil, state, BonemealSource.ITEM);

        // Every block at SPOT's height is one that the bonemeal placed. With seed 7 there are more
        // than ten, and each is a bright coral bush or blubby berries standing on bright growth.
        List<BlockPos> plants = sift.blocks.keySet().stream().filter(pos -> pos.getY() == SPOT.getY()).toList();
        assertTrue(plants.size() > 10, plants.toString());
        for (BlockPos plant : plants) {
            assertTrue(sift.getBlockState(plant.below()).is(ModBlocks.BRIGHT_CORAL_GROWTH), plant.toString());
            assertTrue(Set.of(ModBlocks.BRIGHT_CORAL_BUSH, ModBlocks.BLUBBY_BERRIES_BUSH).contains(sift.getBlockState(plant).getBlock()));
        }
    }

    @Test
    void anArrivalStandsOnTheNearestLayerWithTwoBlocksOfHeadroom() {
        BlockPos target = new BlockPos(-3000, 80, -3000);
        CompoundTag saved = new CompoundTag();
        saved.putLong("arrival", target.asLong());
        server.getCommandStorage().set(MAIN_PORTAL, saved);
        SiftPortalStructure.restoreReservation(server);
        // Solid from 70 to 86 with a gap only at 81. Standing on 80 leaves one free block (81
        // below 82), so the first layer with two blocks of headroom is 86, and the feet land at
        // 87.
        for (int y = 70; y <= 86; y++) if (y != 81) sift.blocks.put(new BlockPos(target.getX(), y, target.getZ()), ModBlocks.SIFTSLATE.defaultBlockState());
        ServerPlayer traveller = new ServerPlayer(server.overworld());
        server.players.add(traveller);
        SiftTeleportManager.transfer(traveller, false);
        assertSame(sift, traveller.level());
        assertEquals(Vec3.atBottomCenterOf(new BlockPos(target.getX(), 87, target.getZ())), traveller.position());

        // With no blocks at all, the arrival falls back to the saved target itself.
        sift.blocks.clear();
        traveller.setLevel(server.overworld());
        SiftTeleportManager.transfer(traveller, false);
        assertEquals(Vec3.atBottomCenterOf(target), traveller.position());
    }

    @Test
    void findFeetTriesHigherFirstAndGivesUpOutOfRangeOrInUnloadedChunks() {
        int x = SPOT.getX(), z = SPOT.getZ();
        sift.blocks.put(new BlockPos(x, 78, z), ModBlocks.SIFTSLATE.defaultBlockState());
        sift.blocks.put(new BlockPos(x, 80, z), ModBlocks.SIFTSLATE.defaultBlockState());
        // Layers sit at 78 and 80 around y 80. The arguments 1, 1 give feet at 81, on the layer at
        // 80, while 0, 1 give no result.
        assertEquals(new BlockPos(x, 81, z), SiftLayeredWalkSurface.findFeet(sift, x, z, 80, 1, 1));
        assertNull(SiftLayeredWalkSurface.findFeet(sift, x, z, 80, 0, 1));
        // Shifting right by 4 floors the division by 16, so -3000 >> 4 = -188.
        ChunkPos chunk = new ChunkPos(x >> 4, z >> 4);
        sift.unloadedChunks.add(chunk);
        try {
            assertNull(SiftLayeredWalkSurface.findFeet(sift, x, z, 80, 1, 1));
        } finally {
            sift.unloadedChunks.remove(chunk);
        }
    }
}
