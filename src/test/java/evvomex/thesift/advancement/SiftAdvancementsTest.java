/*
 * Exercises the mod's advancements on a host server whose Sift level starts each test with no
 * blocks: totem use in ichor, planting a sculkflower, jukebox music, floor bedrock found by the
 * end-of-server-tick listener, the balanced-diet extension, and saved progress meeting renamed
 * criteria. Players come from a helper that registers them with the server and are removed after
 * each test.
 */
package evvomex.thesift.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftAdvancementsTest {
    private static final BlockPos POS = new BlockPos(2, 30, 2);
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.getLevel(TheSiftDimension.LEVEL_KEY);
        // The level keeps its blocks in a map; clearing it means only what a test writes exists.
        level.blocks.clear();
    }

    @AfterEach
    void tearDown() {
        // Empties the server's player list so players from one test do not carry into the next.
        server.players.clear();
    }

    /**
     * Registers the player with the server so server-side triggers and the tick listener can find
     * it.
     */
    private ServerPlayer player(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(x, y, z);
        server.players.add(player);
        return player;
    }

    /**
     * getOrStartProgress gives empty progress for a player who has none, so an untouched
     * advancement reads as not done.
     */
    private boolean done(ServerPlayer player, String path) {
        AdvancementHolder advancement = server.getAdvancements().get(Identifier.fromNamespaceAndPath("the_sift", path));
        return player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    @Test
    void aTotemUsedInIchorIsStrongerThanGods() {
        ServerPlayer dry = player(POS.getX() + 0.5, POS.getY(), POS.getZ() + 0.5);
        // The same totem trigger first fires with nothing at POS and must not count; once ichor is
        // set where the player stands, it completes the advancement.
        CriteriaTriggers.USED_TOTEM.trigger(dry, new ItemStack(Items.TOTEM_OF_UNDYING));
        assertFalse(done(dry, "the_sift/stronger_than_gods"));
        level.setBlock(POS, ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        CriteriaTriggers.USED_TOTEM.trigger(dry, new ItemStack(Items.TOTEM_OF_UNDYING));
        assertTrue(done(dry, "the_sift/stronger_than_gods"));
        // An unknown advancement path must be ignored without an exception.
        ModAdvancements.award(dry, "the_sift/no_such_advancement");
    }

    @Test
    void plantingASculkflowerIsLivingSoil() {
        ServerPlayer player = player(0, 30, 0);
        level.setBlock(POS, ModBlocks.SCULKFLOWER.defaultBlockState(), 3);
        // Shears used on the flower and a placement one block above it must not count; only a
        // PLACED_BLOCK trigger at the flower's own position does.
        CriteriaTriggers.ITEM_USED_ON_BLOCK.trigger(player, POS, new ItemStack(Items.SHEARS));
        assertFalse(done(player, "the_sift/living_soil"));
        CriteriaTriggers.PLACED_BLOCK.trigger(player, POS.above(), new ItemStack(Items.SHEARS));
        assertFalse(done(player, "the_sift/living_soil"));
        CriteriaTriggers.PLACED_BLOCK.trigger(player, POS, new ItemStack(Items.SHEARS));
        assertTrue(done(player, "the_sift/living_soil"));
    }

    @Test
    void musicInTheSiftIsAWellspringForPlayersInRange() {
        // The near player is about 39.6 blocks from POS and the far one about 98, so only the near
        // one is expected to be in range.
        ServerPlayer near = player(30, 30, 30);
        ServerPlayer far = player(100, 30, 0);
        JukeboxBlockEntity jukebox = new JukeboxBlockEntity(POS, Blocks.STONE.defaultBlockState());
        // A tick with no song, and then ticks on a client level and on the overworld while a song
        // plays, must all leave the advancement open; only a tick in the Sift level during a song
        // grants it.
        JukeboxBlockEntity.tick(level, POS, jukebox.getBlockState(), jukebox);
        assertFalse(done(near, "the_sift/wellspring"));
        jukebox.getSongPlayer().play(level, Holder.direct(new JukeboxSong(200)));
        JukeboxBlockEntity.tick(new ClientLevel(TheSiftDimension.LEVEL_KEY, server.registryAccess()), POS, jukebox.getBlockState(), jukebox);
        JukeboxBlockEntity.tick(server.overworld(), POS, jukebox.getBlockState(), jukebox);
        assertFalse(done(near, "the_sift/wellspring"));
        JukeboxBlockEntity.tick(level, POS, jukebox.getBlockState(), jukebox);
        assertTrue(done(near, "the_sift/wellspring"));
        assertFalse(done(far, "the_sift/wellspring"));
    }

    private ServerPlayer lookingDownAt(BlockPos floor) {
        ServerPlayer player = player(floor.getX() + 0.5, floor.getY() + 1, floor.getZ() + 0.5);
        // Pitch 90 looks straight down at the floor block.
        player.setRot(0.0F, 90.0F);
        return player;
    }

    @Test
    void onlyGeneratedFloorBedrockIsMadeForBedrock() {
        BlockPos natural = new BlockPos(0, 0, 0);
        // Bedrock written straight into the map counts as generated, and setBlock counts as placed
        // in play; only generated bedrock at y 0 qualifies, so the y 5 block fails too.
        level.blocks.put(natural, Blocks.BEDROCK.defaultBlockState());
        ServerPlayer lucky = lookingDownAt(natural);
        BlockPos placed = new BlockPos(40, 0, 40);
        level.setBlock(placed, Blocks.BEDROCK.defaultBlockState(), 3);
        ServerPlayer cheated = lookingDownAt(placed);
        BlockPos high = new BlockPos(-40, 5, -40);
        level.blocks.put(high, Blocks.BEDROCK.defaultBlockState());
        ServerPlayer tooHigh = lookingDownAt(high);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertTrue(done(lucky, "the_sift/make_it_for_bedrock"));
        assertFalse(done(cheated, "the_sift/make_it_for_bedrock"));
        assertFalse(done(tooHigh, "the_sift/make_it_for_bedrock"));
        // Overwriting the placed bedrock with stone and then writing bedrock straight into the map
        // makes that spot count as generated, so the next tick grants the advancement.
        level.setBlock(placed, Blocks.STONE.defaultBlockState(), 3);
        level.blocks.put(placed, Blocks.BEDROCK.defaultBlockState());
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertTrue(done(cheated, "the_sift/make_it_for_bedrock"));
    }

    @Test
    void aBalancedDietAsksForEverySiftFoodOnce() {
        // Extending the one-criterion diet must give eight criteria in eight groups and keep the
        // telemetry flag; a second pass must add nothing.
        Advancement vanilla = new Advancement(Optional.empty(), Optional.empty(), AdvancementRewards.EMPTY,
                Map.of("minecraft:apple", new Criterion<>("minecraft:consume_item", null)),
                new AdvancementRequirements(List.of(List.of("minecraft:apple"))), true);
        Advancement extended = SiftBalancedDiet.extend(vanilla);
        assertEquals(8, extended.criteria().size());
        assertEquals(8, extended.requirements().requirements().size());
        assertTrue(extended.requirements().names().contains("the_sift:blubby_berries"));
        assertTrue(extended.sendsTelemetryEvent());
        Advancement twice = SiftBalancedDiet.extend(extended);
        assertEquals(extended.criteria().keySet(), twice.criteria().keySet());
        assertEquals(extended.requirements(), twice.requirements());
    }

    private static CriterionProgress progress(boolean done) {
        CriterionProgress progress = new CriterionProgress();
        if (done) progress.grant();
        return progress;
    }

    @Test
    void renamedCriteriaKeepTheirProgressAndFinishedProgressStays() {
        // The saved keys use older names: the granted grimstone_bricks and sifter progress must
        // satisfy soulshale_bricks and seedling, with the very sifter object now answering for
        // seedling, and the old key must be gone afterwards.
        Map<String, CriterionProgress> saved = new HashMap<>();
        saved.put("the_sift:grimstone_bricks", progress(true));
        saved.put("the_sift:sifter", progress(true));
        saved.put("the_sift:grimstone_tiles", progress(false));
        saved.put("the_sift:soulshale_tiles", progress(true));
        AdvancementProgress advancement = new AdvancementProgress(saved);
        advancement.update(new AdvancementRequirements(List.of(List.of("the_sift:soulshale_bricks"),
                List.of("the_sift:seedling"), List.of("the_sift:soulshale_tiles"))));
        assertTrue(advancement.isDone());
        assertEquals(null, advancement.getCriterion("the_sift:grimstone_bricks"));
        assertSame(saved.get("the_sift:sifter"), advancement.getCriterion("the_sift:seedling"));
    }
}
