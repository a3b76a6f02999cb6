/*
 * Checks the sift mobs: where the spawn rules allow them, when crowded ones despawn, who counts as
 * allied, breeding, the slabber's lick and the nuzzle's colours. Each test starts on one
 * sift-slate floor block under POS in the sift wastes biome, ten ticks into the thrive tide, with
 * a player 40 blocks east. Spawn checks run through `SpawnPlacements.checkSpawnRules` with fixed
 * random sources, so every chance either always passes or always fails. `tearDown` puts back the
 * biome, game time, difficulty, tide clock, players and the overworld block that the tests change
 * on the shared host server.
 */
package evvomex.thesift.entity;

import static evvomex.thesift.entity.ModEntities.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.entity.EntitySpawnReason.NATURAL;
import static net.minecraft.world.entity.EntitySpawnReason.SPAWNER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.item.ModItems;
import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SculkerAndAnimalMobsTest {
    private static final BlockPos POS = new BlockPos(100, 70, 100);
    /**
     * HIT makes every chance succeed: `nextInt` gives 0, `nextFloat` gives 0.0 and `nextBoolean`
     * gives true. MISS gives bound-1, 0.99 and false, so any roll of one in N or less fails.
     */
    private static final RandomSource HIT = roll(true);
    private static final RandomSource MISS = roll(false);
    private MinecraftServer server;
    private ServerLevel sift;
    /**
     * Tide clock ticks, biome and game time are saved in `setUp` because tests change all three on
     * the shared sift level.
     */
    private Holder<WorldClock> tides;
    private Holder<Biome> biome;
    private long clock;
    private long gameTime;

    private static RandomSource roll(boolean hits) {
        return new RandomSource() {
            @Override public int nextInt(int bound) { return hits ? 0 : bound - 1; }
            @Override public boolean nextBoolean() { return hits; }
            @Override public float nextFloat() { return hits ? 0.0F : 0.99F; }
            // Doubles use the same fixed value as floats, so a double-based chance behaves like a
            // float one.
            @Override public double nextDouble() { return nextFloat(); }
            @Override public long nextLong() { return 0L; }
        };
    }

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        sift.blocks.clear();
        sift.entities.clear();
        sift.blockLight.clear();
        tides = server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(ResourceKey.create(Registries.WORLD_CLOCK, SiftTides.CLOCK_ID));
        clock = server.clockManager().getInstance(tides).totalTicks();
        biome = sift.biome;
        gameTime = sift.gameTime;
        // The default biome is neither the corrupted sift nor the desert, so stalkers there depend
        // on tide and roll.
        biome(TheSiftDimension.SIFT_WASTES);
        tide(SiftTides.THRIVE_START + 10);
        floor(ModBlocks.SIFTSLATE);
        player(40, 0, ItemStack.EMPTY);
    }

    @AfterEach
    void tearDown() {
        sift.entities.clear();
        sift.blocks.clear();
        sift.blockLight.clear();
        sift.biome = biome;
        sift.gameTime = gameTime;
        sift.difficulty = Difficulty.NORMAL;
        server.clockManager().setTotalTicks(tides, clock);
        server.players.removeIf(player -> player.level() == sift);
        server.overworld().blocks.remove(POS.below());
    }

    private void biome(ResourceKey<Biome> key) { sift.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key); }
    private void tide(long ticks) { server.clockManager().setTotalTicks(tides, ticks); }
    private void floor(Block block) { sift.setBlock(POS.below(), block.defaultBlockState(), 3); }

    private boolean allowed(EntityType<?> type, EntitySpawnReason reason, RandomSource random) {
        return SpawnPlacements.checkSpawnRules(type, sift, reason, POS, random);
    }

    /**
     * Lays the same sift floor in the overworld and asks with SPAWNER and MISS. A false result
     * therefore comes from the dimension alone, not from the floor or a roll. `tearDown` removes
     * this block.
     */
    private boolean allowedInOverworld(EntityType<?> type) {
        server.overworld().setBlock(POS.below(), ModBlocks.SIFTSLATE.defaultBlockState(), 3);
        return SpawnPlacements.checkSpawnRules(type, server.overworld(), SPAWNER, POS, MISS);
    }

    private <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
        T entity = type.create(sift);
        entity.setPos(POS.getX() + 0.5 + dx, POS.getY(), POS.getZ() + 0.5 + dz);
        sift.addFreshEntity(entity);
        return entity;
    }

    /**
     * The player goes both into the level and into the server's player list, so it counts for
     * nearby-player and advancement checks alike.
     */
    private ServerPlayer player(double dx, double dz, ItemStack held) {
        ServerPlayer player = new ServerPlayer(sift);
        player.setPos(POS.getX() + 0.5 + dx, POS.getY(), POS.getZ() + 0.5 + dz);
        sift.addFreshEntity(player);
        server.players.add(player);
        player.setItemInHand(MAIN_HAND, held);
        return player;
    }

    /**
     * Sets `tickCount` so that `tickCount + id` is `late` past a multiple of 100. For id 7 and
     * late 0 this gives 93, and 93 + 7 = 100. Late 0 lands on the mob's despawn check tick, and
     * late 1 is one tick after it.
     */
    private static boolean despawnsOnItsTick(Mob mob, int late) {
        mob.tickCount = Math.floorMod(-mob.getId(), 100) + late;
        mob.checkDespawn();
        return mob.isRemoved();
    }

    @Test
    void inTheCorruptedSiftStalkersNeedDarknessNotPeacefulAndRoomUnderTheCap() {
        biome(TheSiftDimension.CORRUPTED_SIFT);
        assertTrue(allowed(STALKER, NATURAL, MISS));
        sift.blockLight.put(POS, 1);
        assertFalse(allowed(STALKER, NATURAL, MISS));
        sift.blockLight.clear();
        sift.difficulty = Difficulty.PEACEFUL;
        // Peaceful forbids stalkers even from a spawner.
        assertFalse(allowed(STALKER, SPAWNER, MISS));
        sift.difficulty = Difficulty.NORMAL;
        spawn(STALKER, 10, 0);
        spawn(STALKER, -10, 0);
        // Two stalkers 10 blocks away fill the natural cap, but spawners ignore it.
        assertFalse(allowed(STALKER, NATURAL, MISS));
        assertTrue(allowed(STALKER, SPAWNER, MISS));
        assertFalse(allowedInOverworld(STALKER));
    }

    @Test
    void elsewhereStalkersComeOnARareRollInTheDarkOfTheEndureTideOrInTheDesert() {
        // Outside the corrupted sift, the thrive tide refuses stalkers even on a hit. The endure
        // tide allows them on a hit and refuses them on a miss.
        assertFalse(allowed(STALKER, NATURAL, HIT));
        tide(SiftTides.ENDURE_START + 10);
        assertTrue(allowed(STALKER, NATURAL, HIT));
        assertFalse(allowed(STALKER, NATURAL, MISS));
        // Block light 4 is too bright here, unlike the desert case below.
        sift.blockLight.put(POS, 4);
        assertFalse(allowed(STALKER, NATURAL, HIT));
        sift.blockLight.clear();
        // Stalkers 60 blocks away still count towards the cap.
        spawn(STALKER, 60, 0);
        spawn(STALKER, -60, 0);
        assertFalse(allowed(STALKER, NATURAL, HIT));
        sift.entities.clear();
        // A sculk floor refuses a natural spawn here even on a hit in the endure tide. A spawner
        // on sculk in the flow tide is still allowed.
        floor(Blocks.SCULK);
        assertFalse(allowed(STALKER, NATURAL, HIT));
        tide(SiftTides.FLOW_START + 10);
        assertTrue(allowed(STALKER, SPAWNER, MISS));
        floor(ModBlocks.SIFTSLATE);
        biome(TheSiftDimension.ORGANIC_DESERT);
        // The desert allows a natural stalker at block light 9, but it still needs the roll.
        sift.blockLight.put(POS, 9);
        assertTrue(allowed(STALKER, NATURAL, HIT));
        assertFalse(allowed(STALKER, NATURAL, MISS));
    }

    @Test
    void scavengersAndDarkSniffersKeepToTheirCapsAndTheCombinedOneWhereDarkSniffersNeedTheSiftAFloorAndNoPeaceful() {
        biome(TheSiftDimension.ORGANIC_DESERT);
        // Two scavengers leave room for one more, and the third fills their cap.
        spawn(SCAVENGER, 5, 0);
        spawn(SCAVENGER, -5, 0);
        assertTrue(allowed(SCAVENGER, NATURAL, HIT));
        spawn(SCAVENGER, 0, 5);
        assertFalse(allowed(SCAVENGER, NATURAL, HIT));
        // With three scavengers and one dark sniffer a sniffer may still spawn. Adding two
        // stalkers then fills the cap shared by the three kinds.
        spawn(DARK_SNIFFER, 0, -5);
        assertTrue(allowed(DARK_SNIFFER, NATURAL, MISS));
        spawn(STALKER, 20, 0);
        spawn(STALKER, 20, 3);
        assertFalse(allowed(DARK_SNIFFER, NATURAL, MISS));
        // Removing everything but dark sniffers separates their own cap from the shared one. Two
        // sniffers already fill it for natural spawns, but not for a spawner.
        sift.entities.removeIf(entity -> !(entity instanceof DarkSnifferEntity));
        spawn(DARK_SNIFFER, 0, 5);
        assertFalse(allowed(DARK_SNIFFER, NATURAL, MISS));
        assertTrue(allowed(DARK_SNIFFER, SPAWNER, MISS));
        sift.difficulty = Difficulty.PEACEFUL;
        assertFalse(allowed(DARK_SNIFFER, SPAWNER, MISS));
        sift.difficulty = Difficulty.NORMAL;
        // With no floor block even a spawner is refused.
        floor(Blocks.AIR);
        assertFalse(allowed(DARK_SNIFFER, SPAWNER, MISS));
        assertFalse(allowedInOverworld(DARK_SNIFFER));
    }

    @Test
    void crowdedSculkersFarFromEveryPlayerDespawnOnTheirCheckTick() {
        ServerPlayer player = player(40, 0, ItemStack.EMPTY);
        for (int i = 0; i < 4; i++) spawn(STALKER, -i, 0);
        // `fourth` is an entity already in the list, and `fifth` is the stalker added on top of
        // it. Only the later one is expected to go under the same conditions.
        Mob fourth = (Mob) sift.entities.get(4), fifth = spawn(STALKER, -4, 0);
        // A custom name keeps the mob even on its check tick.
        fifth.setCustomName(Component.translatable("Sam"));
        assertFalse(despawnsOnItsTick(fifth, 0));
        fifth.setCustomName(null);
        // One tick past the check tick nothing happens, even without a name.
        assertFalse(despawnsOnItsTick(fifth, 1));
        // A player 20 blocks away keeps the crowd. The `setUp` player is still at 40, and once
        // this one moves back to 40 every player is far enough.
        player.setPos(POS.getX() + 20, POS.getY(), POS.getZ());
        assertFalse(despawnsOnItsTick(fifth, 0));
        player.setPos(POS.getX() + 40, POS.getY(), POS.getZ());
        assertTrue(despawnsOnItsTick(fifth, 0));
        assertFalse(despawnsOnItsTick(fourth, 0));
        sift.entities.removeIf(entity -> entity instanceof StalkerEntity);
        // Dark sniffers crowd sooner: with one present a second stays, but a third despawns.
        spawn(DARK_SNIFFER, 0, 0);
        assertFalse(despawnsOnItsTick(spawn(DARK_SNIFFER, 0, 3), 0));
        assertTrue(despawnsOnItsTick(spawn(DARK_SNIFFER, 0, 6), 0));
    }

    @Test
    void sculkersAreAlliesOfTheirFamilyTheWardenAndTaggedTypesButNotOfSifters() {
        StalkerEntity stalker = spawn(STALKER, 0, 0);
        ScavengerEntity scavenger = spawn(SCAVENGER, 3, 0);
        DarkSnifferEntity sniffer = spawn(DARK_SNIFFER, 6, 0);
        // The warden is built with a fresh entity type of its own, so the alliance must rest on
        // the entity itself rather than on a registered type.
        Warden warden = new Warden(EntityType.Builder.<Warden>of(Warden::new, MobCategory.MONSTER).build(null), sift);
        assertTrue(stalker.isAlliedTo(scavenger) && scavenger.isAlliedTo(sniffer) && stalker.isAlliedTo(warden));
        assertFalse(stalker.canAttack(sniffer) || scavenger.canAttack(stalker));
        assertFalse(stalker.isAlliedTo(spawn(SEEDLING, 0, 3)));
        // Dark sniffers are counted as sifter enemies while the warden is not, though both are
        // allies of stalkers.
        assertTrue(SculkerFamily.isSifterEnemy(sniffer) && !SculkerFamily.isSifterEnemy(warden));
        Identifier id = Identifier.fromNamespaceAndPath("test", "tagged_sculker");
        // The registry outlives a single test on the shared host, so the type is registered only
        // once.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            Registry.register(BuiltInRegistries.ENTITY_TYPE, id, EntityType.Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE).build(null));
        }
        Entity tagged = BuiltInRegistries.ENTITY_TYPE.getValue(id).create(sift);
        assertFalse(scavenger.isAlliedTo(tagged));
        // Adding the type to the `the_sift:sculkers` tag is what turns it into an ally.
        BuiltInRegistries.ENTITY_TYPE.addToTag(TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("the_sift", "sculkers")),
                Set.of(tagged.getType()));
        assertTrue(scavenger.isAlliedTo(tagged));
    }

    @Test
    void slabbersAndNuzzlesFallInLoveOnlyOnTheirFoodAndBreedTheirOwnKind() {
        // The same steps run for both animals, and the type name labels any failure.
        for (EntityType<? extends Animal> type : List.of(SLABBER, NUZZLE)) {
            Animal mother = spawn(type, 0, 0), father = spawn(type, 2, 0);
            ServerPlayer player = player(0, 3, new ItemStack(Items.WHEAT_SEEDS));
            assertEquals(InteractionResult.PASS, mother.interact(player, MAIN_HAND));
            // A stack of two berries feeds both parents, one each, since the player is not
            // creative.
            player.setItemInHand(MAIN_HAND, new ItemStack(ModItems.BLUBBY_BERRIES, 2));
            assertEquals(InteractionResult.SUCCESS, mother.interact(player, MAIN_HAND));
            father.interact(player, MAIN_HAND);
            assertTrue(mother.canMate(father));
            mother.spawnChildFromBreeding(sift, father);
            assertTrue(sift.entities.stream().anyMatch(entity -> entity.getType() == type && ((Animal) entity).isBaby()), type.toString());
        }
    }

    @Test
    void aSlabberLicksANearbyPlayerOnceItsSocialTimeComesAndTheFirstLickGrantsAwkwardMoment() {
        SlabberEntity slabber = spawn(SLABBER, 0, 0);
        ServerPlayer player = player(0, 1.5, ItemStack.EMPTY);
        // The advancement is looked up by id so the test can check the player's progress after the
        // first lick.
        var advancement = server.getAdvancements().get(Identifier.fromNamespaceAndPath("the_sift", "the_sift/awkward_moment"));
        for (int i = 0; i < 5; i++) slabber.tick();
        assertFalse(slabber.isLicking());
        // Five ticks are not enough. Moving game time 241 ticks on lets the next tick reach the
        // lick.
        sift.gameTime += 241;
        slabber.tick();
        assertTrue(slabber.isLicking());
        assertTrue(player.getAdvancements().getOrStartProgress(advancement).isDone());
    }

    @Test
    void slabbersNeverLickTheirKindAHostileMobOneFloorUpOrWhileInLoveOrLatelyHurt() {
        SlabberEntity slabber = spawn(SLABBER, 0, 0);
        ServerPlayer player = player(0, 1.5, ItemStack.EMPTY);
        assertTrue(slabber.canLick(player));
        // Other slabbers are never licked, and a stalker targeting the slabber is refused too.
        assertFalse(slabber.canLick(spawn(SLABBER, 1.5, 0)));
        StalkerEntity stalker = spawn(STALKER, -1.5, 0);
        stalker.setTarget(slabber);
        assertFalse(slabber.canLick(stalker));
        slabber.setInLove(player);
        assertFalse(slabber.canLick(player));
        slabber.resetLove();
        // After being hurt by the player the slabber will not lick. 200 more ticks of age bring
        // licking back.
        slabber.setLastHurtByMob(player);
        assertFalse(slabber.canLick(player));
        slabber.tickCount += 200;
        assertTrue(slabber.canLick(player));
    }

    @Test
    void siftersSpawnOnSiftFloorsOutsidePeacefulAndUnderCoverOnlyOneTryInFive() {
        // Seedlings, nesters and pollinators share the same rules, so each must pass every check.
        // The type name labels any failure.
        for (EntityType<?> type : List.of(ModEntities.SEEDLING, ModEntities.NESTER, ModEntities.POLLINATOR)) {
            assertTrue(allowed(type, NATURAL, MISS), type.toString());
            assertFalse(allowedInOverworld(type));
            // A block three above POS puts the spot under cover. Covered spots then need a hit,
            // and a miss is refused.
            sift.setBlock(POS.above(3), ModBlocks.SIFTSLATE.defaultBlockState(), 3);
            assertTrue(allowed(type, NATURAL, HIT));
            assertFalse(allowed(type, NATURAL, MISS));
            sift.setBlock(POS.above(3), Blocks.AIR.defaultBlockState(), 3);
            sift.difficulty = Difficulty.PEACEFUL;
            assertFalse(allowed(type, NATURAL, HIT));
            sift.difficulty = Difficulty.NORMAL;
            floor(Blocks.STONE);
            assertFalse(allowed(type, NATURAL, HIT));
            floor(ModBlocks.SIFTSLATE);
        }
    }

    @Test
    void slabbersNuzzlesAndBlubsSpawnOnSiftFloorsButNotNaturallyOnSculkOutsideTheCorruptedSift() {
        // These animals spawn on coral soil even in peaceful.
        floor(ModBlocks.CORAL_SOIL);
        sift.difficulty = Difficulty.PEACEFUL;
        for (EntityType<?> type : List.of(SLABBER, NUZZLE, BLUB)) assertTrue(allowed(type, NATURAL, MISS), type.toString());
        floor(Blocks.STONE);
        assertFalse(allowed(NUZZLE, SPAWNER, MISS));
        // On sculk a natural slabber is refused while a spawner one is allowed. In the corrupted
        // sift a blub spawns naturally on the same sculk.
        floor(Blocks.SCULK);
        assertFalse(allowed(SLABBER, NATURAL, MISS));
        assertTrue(allowed(SLABBER, SPAWNER, MISS));
        biome(TheSiftDimension.CORRUPTED_SIFT);
        assertTrue(allowed(BLUB, NATURAL, MISS));
        assertFalse(allowedInOverworld(SLABBER));
    }

    /**
     * Spawns 200 nuzzles through `finalizeSpawn` with the level's own random source and collects
     * every colour seen. The many tries are meant to catch each colour the biome can give.
     */
    private Set<DyeColor> spawnColours(ResourceKey<Biome> key) {
        biome(key);
        Set<DyeColor> seen = EnumSet.noneOf(DyeColor.class);
        for (int i = 0; i < 200; i++) {
            NuzzleEntity nuzzle = NUZZLE.create(sift);
            nuzzle.setPos(POS.getX(), POS.getY(), POS.getZ());
            nuzzle.finalizeSpawn(sift, sift.getCurrentDifficultyAt(POS), NATURAL, null);
            seen.add(nuzzle.getColor());
        }
        return seen;
    }

    @Test
    void aNuzzleTakesItsBiomesWoolColoursAtSpawn() {
        assertEquals(Set.of(DyeColor.CYAN, DyeColor.GREEN, DyeColor.RED), spawnColours(TheSiftDimension.OVERGROWN_FOREST));
        assertEquals(Set.of(DyeColor.PINK, DyeColor.MAGENTA, DyeColor.RED), spawnColours(TheSiftDimension.CORAL_MEADOW));
        assertEquals(Set.of(DyeColor.YELLOW, DyeColor.WHITE, DyeColor.RED), spawnColours(TheSiftDimension.ORGANIC_DESERT));
        // The sift wastes only ever give red.
        assertEquals(Set.of(DyeColor.RED), spawnColours(TheSiftDimension.SIFT_WASTES));
    }

    /**
     * The dye colour rides on the `DYE` component, so wheat seeds carrying it act as dye. A stack
     * of two shows whether one is used.
     */
    private static ItemStack dye(DyeColor color) {
        ItemStack stack = new ItemStack(Items.WHEAT_SEEDS, 2);
        stack.set(DataComponents.DYE, color);
        return stack;
    }

    @Test
    void aNuzzleTakesDyeButNotWhenShearedOrAlreadyThatColourAndCreativePlayersKeepTheDye() {
        NuzzleEntity nuzzle = spawn(NUZZLE, 0, 0);
        ServerPlayer player = player(0, 1.5, dye(DyeColor.BLUE));
        assertEquals(InteractionResult.SUCCESS, nuzzle.interact(player, MAIN_HAND));
        assertEquals(DyeColor.BLUE, nuzzle.getColor());
        // A survival player uses one of the two, and dyeing the same colour again passes.
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(InteractionResult.PASS, nuzzle.interact(player, MAIN_HAND));
        player.setItemInHand(MAIN_HAND, dye(DyeColor.YELLOW));
        nuzzle.setSheared(true);
        assertEquals(InteractionResult.PASS, nuzzle.interact(player, MAIN_HAND));
        nuzzle.setSheared(false);
        player.getAbilities().instabuild = true;
        assertEquals(InteractionResult.SUCCESS, nuzzle.interact(player, MAIN_HAND));
        assertEquals(DyeColor.YELLOW, nuzzle.getColor());
        // The creative player still holds both.
        assertEquals(2, player.getMainHandItem().getCount());
    }

    @Test
    void aNuzzleLambGrazesOnlyOnItsGrazingBlocks() {
        // A sheared lamb regrows wool only by grazing. Coral soil and grass leave it sheared for
        // 1000 ticks, and the grass is not eaten.
        NuzzleEntity lamb = spawn(NUZZLE, 0, 0);
        lamb.setBaby(true);
        lamb.setSheared(true);
        floor(ModBlocks.CORAL_SOIL);
        for (int i = 0; i < 1000; i++) lamb.tick();
        assertTrue(lamb.isSheared());
        floor(Blocks.GRASS_BLOCK);
        for (int i = 0; i < 1000; i++) lamb.tick();
        assertTrue(lamb.isSheared());
        assertTrue(sift.getBlockState(POS.below()).is(Blocks.GRASS_BLOCK));
        floor(ModBlocks.CORAL_GROWTH);
        // The loop stops as soon as the wool is back, allowing at most 1000 ticks on coral growth.
        for (int i = 0; i < 1000 && lamb.isSheared(); i++) lamb.tick();
        assertFalse(lamb.isSheared());
    }

    @Test
    void aNuzzleKeepsItsSavedColourAndASaveWithoutOneLoadsRed() {
        NuzzleEntity nuzzle = NUZZLE.create(sift);
        nuzzle.setColor(DyeColor.BLUE);
        CompoundTag saved = new CompoundTag();
        nuzzle.saveWithoutId(new TagValueStorage(saved));
        nuzzle.setColor(DyeColor.GREEN);
        nuzzle.load(new TagValueStorage(saved));
        assertEquals(DyeColor.BLUE, nuzzle.getColor());
        // Loading a tag with no colour resets the nuzzle to red instead of keeping blue.
        nuzzle.load(new TagValueStorage(new CompoundTag()));
        assertEquals(DyeColor.RED, nuzzle.getColor());
    }
}
