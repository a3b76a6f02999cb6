/*
 * Tests Blub, Echo Golem and Singer behaviour on the overworld of the server returned by
 * SiftHost.start(). Each test begins with that level's blocks and entities cleared, and each ends
 * with its biome and game time put back and the server's player list emptied. The helpers add
 * players and entities at the height of BASE. rolling fixes every random draw so that variant
 * choice can be checked. The tick helper steps the level clock once for a group of singers and
 * then ticks each of them, so their phase counts and the animation ticks given to their
 * controllers line up tick by tick.
 */
package evvomex.thesift.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.model.GeoModel;

import evvomex.thesift.block.BlubbyBerriesBushBlock;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.item.ModItems;
import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.InstrumentItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.storage.TagValueStorage;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BlubGolemSingerTest {
    /**
     * Entities and players stand at y 64; the floors the tests build sit one block lower, at y 63.
     */
    private static final BlockPos BASE = new BlockPos(0, 64, 0);
    private MinecraftServer server;
    private ServerLevel level;
    private Holder<Biome> biome;
    /**
     * The tests move level.gameTime forward, by 601 in the berry test and by one per tick() call,
     * so setUp records it and tearDown restores it.
     */
    private long gameTime;

    @BeforeEach
    void setUp() throws Exception {
        // Clearing blocks and entities here means no block or mob from an earlier test is still in
        // the level.
        server = SiftHost.start();
        level = server.overworld();
        level.blocks.clear();
        level.entities.clear();
        biome = level.biome;
        gameTime = level.gameTime;
    }

    @AfterEach
    void tearDown() {
        level.biome = biome;
        level.gameTime = gameTime;
        server.players.clear();
    }

    /**
     * Resolves a biome key through the server's registries; lookupOrThrow and getOrThrow throw
     * rather than return null when the registry or key is absent.
     */
    private Holder<Biome> biome(ResourceKey<Biome> key) {
        return server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key);
    }

    /**
     * A player is added both to the server's player list, which tearDown empties, and to the level
     * as an entity, so code that searches either can find it.
     */
    private ServerPlayer player(double x, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(x, BASE.getY(), z);
        server.players.add(player);
        level.addFreshEntity(player);
        return player;
    }

    /**
     * Creates the entity with the SPAWN_ITEM_USE reason and places it at BASE height; a test that
     * needs natural-spawn handling calls finalizeSpawn itself.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        entity.setPos(x, BASE.getY(), z);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * nextInt returns roll whatever its bound is, and every other draw returns zero or false. For
     * example, rolling(3) makes each nextInt(n) call yield 3, which in three of the biomes below
     * selects MEADOWS instead of DEFAULT.
     */
    private static RandomSource rolling(int roll) {
        return new RandomSource() {
            @Override public int nextInt(int bound) { return roll; }
            @Override public boolean nextBoolean() { return false; }
            @Override public float nextFloat() { return 0.0F; }
            @Override public double nextDouble() { return 0.0; }
            @Override public long nextLong() { return 0L; }
        };
    }

    @Test
    void aBlubTakesItsBiomesVariantAtSpawnAndKeepsItByName() {
        // The biome is set before finalizeSpawn because the variant is read from it at that point.
        level.biome = biome(TheSiftDimension.ORGANIC_DESERT);
        BlubEntity blub = spawn(ModEntities.BLUB, 0.5, 0.5);
        blub.finalizeSpawn(level, level.getCurrentDifficultyAt(BASE), EntitySpawnReason.NATURAL, null);
        assertEquals(BlubVariant.CARAPACE, blub.getVariant());

        CompoundTag saved = new CompoundTag();
        blub.saveWithoutId(new TagValueStorage(saved));
        // getStringOr falls back to "", so a missing Variant key fails here rather than throwing;
        // the saved value is the lowercase name "carapace".
        assertEquals("carapace", saved.getStringOr("Variant", ""));
        BlubEntity loaded = ModEntities.BLUB.create(level);
        loaded.load(new TagValueStorage(saved));
        assertEquals(BlubVariant.CARAPACE, loaded.getVariant());
    }

    @Test
    void blubVariantsFollowTheirBiomeAndName() {
        // Organic Desert and Soulshale Caves are checked only at roll 0, Coral Meadow only at roll
        // 3, and the remaining three biomes at both rolls, where the roll alone changes the
        // result.
        assertEquals(BlubVariant.CARAPACE, BlubVariant.forBiome(biome(TheSiftDimension.ORGANIC_DESERT), rolling(0)));
        assertEquals(BlubVariant.MEADOWS, BlubVariant.forBiome(biome(TheSiftDimension.SOULSHALE_CAVES), rolling(0)));
        for (ResourceKey<Biome> rolled : List.of(TheSiftDimension.OVERGROWN_FOREST, TheSiftDimension.SIFT_WASTES, TheSiftDimension.ICHOR_SNOWY_PEAKS)) {
            assertEquals(BlubVariant.DEFAULT, BlubVariant.forBiome(biome(rolled), rolling(0)));
            assertEquals(BlubVariant.MEADOWS, BlubVariant.forBiome(biome(rolled), rolling(3)));
        }
        assertEquals(BlubVariant.DEFAULT, BlubVariant.forBiome(biome(TheSiftDimension.CORAL_MEADOW), rolling(3)));

        // fromName matches exact lowercase names only; "Meadows", an unknown name and null all
        // fall back to DEFAULT.
        assertEquals(BlubVariant.MEADOWS, BlubVariant.fromName("meadows"));
        assertEquals(BlubVariant.DEFAULT, BlubVariant.fromName("Meadows"));
        assertEquals(BlubVariant.DEFAULT, BlubVariant.fromName("golden"));
        assertEquals(BlubVariant.DEFAULT, BlubVariant.fromName(null));
    }

    @Test
    void aBlubWalksToARipeBushAndEatsItsBerries() {
        // A stone row from x -1 to 5 at y 63 gives the Blub solid ground between its spawn at x
        // 0.5 and the bush at x 4.
        for (int x = -1; x <= 5; x++) level.setBlock(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        BlockPos bush = BASE.offset(4, 0, 0);
        // placeAt sets both halves of the double plant, and GROWN true marks the bush as ripe.
        DoublePlantBlock.placeAt(level, ModBlocks.BLUBBY_BERRIES_BUSH.defaultBlockState().setValue(BlubbyBerriesBushBlock.GROWN, true), bush, 3);
        BlubEntity blub = spawn(ModEntities.BLUB, 0.5, 0.5);
        // The Blub starts at 4 health, so the expected 8 afterwards shows that eating healed it by
        // 4.
        blub.setHealth(4.0F);
        // Game time is moved 601 ticks past the value saved in setUp before the Blub takes its
        // first tick; tearDown restores it.
        level.gameTime += 601;

        // The loop stops as soon as the bush is no longer GROWN, with a cap of 100 ticks. The
        // check that x is greater than 2 shows that the Blub walked toward x 4.
        for (int i = 0; i < 100 && level.getBlockState(bush).getValue(BlubbyBerriesBushBlock.GROWN); i++) blub.tick();
        assertFalse(level.getBlockState(bush).getValue(BlubbyBerriesBushBlock.GROWN));
        assertEquals(8.0F, blub.getHealth());
        assertTrue(blub.getX() > 2.0);
    }

    @Test
    void aBlubCarryingABlubStillTurnsItsBody() {
        BlubEntity bottom = spawn(ModEntities.BLUB, 0.5, 0.5);
        BlubEntity top = spawn(ModEntities.BLUB, 0.5, 0.5);
        // With a passenger on it, the bottom Blub is set to yaw 90 and body yaw 0; one tick must
        // bring the body to 90.
        top.startRiding(bottom);
        bottom.setYRot(90.0F);
        bottom.yBodyRot = 0.0F;
        bottom.tick();
        assertEquals(90.0F, bottom.yBodyRot);
    }

    @Test
    void berriesTameOneBlubInThreeAndItsOwnerSitsItDownOrUp() {
        ServerPlayer owner = player(0.5, 0.5);
        // There are 300 berries for 300 fresh Blubs, each fed once. The count ending at 0 shows
        // that every attempt uses a berry, tamed or not. The bounds of 70 to 130 sit around the
        // 100 expected from one success in three.
        ItemStack berries = new ItemStack(ModItems.BLUBBY_BERRIES, 300);
        owner.setItemInHand(InteractionHand.MAIN_HAND, berries);
        BlubEntity tamed = null;
        int tames = 0;
        for (int i = 0; i < 300; i++) {
            BlubEntity blub = spawn(ModEntities.BLUB, 0.5, 0.5);
            blub.interact(owner, InteractionHand.MAIN_HAND);
            if (blub.isTame()) { tames++; tamed = blub; }
        }
        assertEquals(0, berries.getCount());
        assertTrue(tames > 70 && tames < 130, "tamed " + tames);
        // tamed is the last Blub that accepted berries; it must belong to the owner and already be
        // sitting.
        assertTrue(tamed.isOwnedBy(owner) && tamed.isBlubSitting());

        // With an empty hand, the owner's interaction toggles sitting: the first stands it up, a
        // second player's click leaves it standing, and the owner's next click sits it down again.
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        tamed.interact(owner, InteractionHand.MAIN_HAND);
        assertFalse(tamed.isOrderedToSit());
        tamed.interact(player(0.5, 0.5), InteractionHand.MAIN_HAND);
        assertFalse(tamed.isOrderedToSit());
        tamed.interact(owner, InteractionHand.MAIN_HAND);
        assertTrue(tamed.isOrderedToSit());
    }

    @Test
    void aPumpkinOnPolishedSoulshaleBecomesAnEchoGolem() {
        CarvedPumpkinBlock pumpkin = (CarvedPumpkinBlock) Blocks.CARVED_PUMPKIN;
        // Polished soulshale at BASE and plain stone three blocks east; canSpawnGolem is asked
        // about the spot directly above each of them.
        level.setBlock(BASE, ModBlocks.POLISHED_SOULSHALE.defaultBlockState(), 3);
        level.setBlock(BASE.offset(3, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(pumpkin.canSpawnGolem(level, BASE.above()));
        assertFalse(pumpkin.canSpawnGolem(level, BASE.offset(3, 0, 0).above()));

        // A pumpkin placed on stone stays a pumpkin, while the one placed on soulshale turns both
        // of its blocks to air and leaves one golem.
        level.setBlock(BASE.offset(3, 0, 0).above(), pumpkin.defaultBlockState(), 3);
        assertTrue(level.getBlockState(BASE.offset(3, 0, 0).above()).is(Blocks.CARVED_PUMPKIN));
        level.setBlock(BASE.above(), pumpkin.defaultBlockState(), 3);
        List<EchoGolemEntity> golems = level.getEntitiesOfClass(EchoGolemEntity.class, new AABB(BASE).inflate(2));
        assertEquals(1, golems.size());
        // The golem stands 0.05 above the former soulshale block, at y 64.05.
        assertEquals(BASE.getY() + 0.05, golems.get(0).getY(), 1.0E-9);
        assertTrue(level.getBlockState(BASE).isAir() && level.getBlockState(BASE.above()).isAir());
    }

    @Test
    void aSoulBlockGivenToAnEchoGolemStaysWithIt() {
        EchoGolemEntity golem = spawn(ModEntities.ECHO_GOLEM, 0.5, 0.5);
        ServerPlayer player = player(1.5, 0.5);
        // Two soul blocks are offered in two interactions, but only one is taken, because a golem
        // that already holds a block keeps its one. The save and load afterwards show the block is
        // kept in the entity's saved data.
        ItemStack souls = new ItemStack(ModBlocks.SOUL_BLOCK, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, souls);
        golem.interact(player, InteractionHand.MAIN_HAND);
        golem.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(golem.hasSoulBlock());
        assertEquals(1, souls.getCount());

        CompoundTag saved = new CompoundTag();
        golem.saveWithoutId(new TagValueStorage(saved));
        EchoGolemEntity loaded = ModEntities.ECHO_GOLEM.create(level);
        loaded.load(new TagValueStorage(saved));
        assertTrue(loaded.hasSoulBlock());
    }

    /**
     * Loads a tag that holds only Buried = true into a freshly spawned Singer, putting it in the
     * buried state without a full save.
     */
    private SingerEntity buriedSinger(double x) {
        SingerEntity singer = spawn(ModEntities.SINGER, x, 0.5);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Buried", true);
        singer.load(new TagValueStorage(tag));
        return singer;
    }

    /**
     * A horn instrument built on the Singer dig sound; the tests only pass it to
     * InstrumentItem.play.
     */
    private static final Instrument HORN = new Instrument(Holder.direct(ModSounds.SINGER_DIG), 140.0F, 256.0F);

    /**
     * Fails the test if the song_of_the_past advancement is not loaded; otherwise reports whether
     * the player has completed it.
     */
    private boolean sang(ServerPlayer player) {
        AdvancementHolder song = server.getAdvancements().get(Identifier.fromNamespaceAndPath("the_sift", "story/song_of_the_past"));
        assertNotNull(song);
        return player.getAdvancements().getOrStartProgress(song).isDone();
    }

    @Test
    void aGoatHornNearABuriedSingerMakesItEmerge() {
        // The player at x 0.5 is 15 blocks from the near Singer and 17 from the far one, so only
        // the near one should answer. The lone player at x -40.5 is 56 blocks from the nearest
        // Singer and earns nothing.
        SingerEntity near = buriedSinger(15.5);
        SingerEntity far = buriedSinger(17.5);
        ServerPlayer player = player(0.5, 0.5);
        ServerPlayer alone = player(-40.5, 0.5);
        // Sounds are cleared here so the final check sees only what the horn plays produced.
        level.sounds.clear();

        InstrumentItem.play(level, alone, HORN);
        assertFalse(sang(alone));
        InstrumentItem.play(level, player, HORN);
        assertTrue(sang(player));
        assertEquals(SingerEntity.EMERGING, near.phase());
        assertFalse(near.isBuried() || near.isInvisible() || near.isSilent());
        assertEquals(SingerEntity.NONE, far.phase());
        assertTrue(far.isBuried());
        // The transition sound is the client's to play.
        assertFalse(level.sounds.contains(ModSounds.SINGER_EMERGE));
    }

    @Test
    void aPhaseEndsAfterItsAnimationAndADugSingerStaysBuried() {
        // An unburied Singer answers the horn by starting to dig. Digging lasts 60 ticks: after 59
        // it is still DIGGING and visible, and the 60th tick ends the phase buried, invisible and
        // silent. It then stays buried through 100 idle ticks, and a second horn starts a 60-tick
        // emergence that leaves it visible and audible.
        SingerEntity singer = spawn(ModEntities.SINGER, 0.5, 0.5);
        assertTrue(singer.answerHorn());
        for (int i = 0; i < 59; i++) tick(singer);
        assertFalse(singer.answerHorn());
        assertEquals(SingerEntity.DIGGING, singer.phase());
        assertFalse(singer.isInvisible());
        tick(singer);
        assertEquals(SingerEntity.NONE, singer.phase());
        assertTrue(singer.isBuried() && singer.isInvisible() && singer.isSilent());
        for (int i = 0; i < 100; i++) tick(singer);
        assertTrue(singer.isBuried());

        assertTrue(singer.answerHorn());
        for (int i = 0; i < 60; i++) tick(singer);
        assertEquals(SingerEntity.NONE, singer.phase());
        assertFalse(singer.isBuried() || singer.isInvisible() || singer.isSilent());
    }

    /**
     * Every Singer given sees the same advanced game time during one step.
     */
    private void tick(SingerEntity... singers) {
        level.gameTime++;
        for (SingerEntity singer : singers) singer.tick();
    }

    /**
     * Every animation in this model reports the given length. 3 seconds covers a full 60-tick
     * phase, while 1 second runs out after 20 ticks.
     */
    private static GeoModel<SingerEntity> lasting(double seconds) {
        return new GeoModel<>() {
            @Override public double animationLength(RawAnimation animation) { return seconds; }
        };
    }

    @SuppressWarnings("unchecked")
    private static AnimationController<SingerEntity> body(SingerEntity singer) {
        return (AnimationController<SingerEntity>) singer.getAnimatableInstanceCache().getManager().getAnimationControllers().get("body");
    }

    @Test
    void aSingersAnimationReadsThePhaseTickForEveryViewerAndStopsShortOfItsEnd() {
        // singer is watched from the first phase tick, late is first processed at phase tick 30,
        // and brief uses a one-second model.
        SingerEntity singer = buriedSinger(0.5), late = buriedSinger(0.5), brief = buriedSinger(0.5);
        AnimationController<SingerEntity> body = body(singer), joined = body(late), clamped = body(brief);
        // Before the horn is played, processing at animation tick 99 plays no animation.
        body.process(singer, null, lasting(3.0), 99.0, 0.0, false);
        assertNull(body.getCurrentRawAnimation());
        for (SingerEntity each : List.of(singer, late, brief)) each.answerHorn();
        // One frame a tick at the entity's age, as its renderer runs it; the late viewers first look at tick 30.
        for (int phaseTick = 0; phaseTick < 60; phaseTick++) {
            body.process(singer, null, lasting(3.0), 100.0 + phaseTick, 0.0, false);
            assertEquals(phaseTick / 20.0, body.getCurrentTimelineTime(), 1.0E-9);
            if (phaseTick >= 30) {
                joined.process(late, null, lasting(3.0), 100.0 + phaseTick, 0.0, false);
                assertEquals(phaseTick / 20.0, joined.getCurrentTimelineTime(), 1.0E-9);
                clamped.process(brief, null, lasting(1.0), 100.0 + phaseTick, 0.0, false);
                assertEquals(1.0 - 1.0E-6, clamped.getCurrentTimelineTime(), 1.0E-12);
            }
            tick(singer, late, brief);
        }
    }
}
