/*
 * Tests travel between the overworld and the Sift through active Sift portal blocks, and how the
 * Sift's main portal is built and found again after a restart. It also tests the locate command
 * answering from SiftLandmarkTracker, and the tracker's saving, biome indexing of abandoned
 * portals and distance queries. setUp registers a small main portal template and puts one active
 * portal block at GATE in the overworld. Players made by player() join the server's list, which
 * tearDown empties after each test.
 */
package evvomex.thesift.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.SiftPortalBlock;
import evvomex.thesift.network.RiftLoadingPayload;
import evvomex.thesift.worldgen.SiftLandmarkTracker;

import host.SiftHost;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.LocateCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftPortalTravelTest {
    private static final BlockPos GATE = new BlockPos(10, 64, 10);
    private MinecraftServer server;
    private ServerLevel overworld;
    private ServerLevel sift;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        overworld = server.overworld();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        // A 5 by 3 by 1 template whose middle 3 by 2 cells at y = 1 and 2 are active portal
        // blocks. It is added with putIfAbsent, so a template already stored under that id is
        // kept.
        StructureTemplate portal = new StructureTemplate();
        portal.size = new Vec3i(5, 3, 1);
        BlockState active = ModBlocks.SIFT_PORTAL.defaultBlockState().setValue(SiftPortalBlock.ACTIVE, true);
        for (int x = 1; x <= 3; x++) for (int y = 1; y <= 2; y++) portal.blocks.put(new BlockPos(x, y, 0), active);
        server.getStructureManager().templates.putIfAbsent(Identifier.fromNamespaceAndPath("the_sift", "main_portal_sift_wastes"), portal);
        overworld.setBlock(GATE, active, 3);
    }

    @AfterEach
    void tearDown() {
        // nearPlayers and similar lookups read this list, so it must not carry players from
        // earlier tests.
        server.players.clear();
    }

    private ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(x, y, z);
        server.players.add(player);
        return player;
    }

    /**
     * Sends the move through a server game packet listener, so travel is triggered the way a real
     * client movement would trigger it.
     */
    private static void walk(ServerPlayer player, double x, double y, double z) {
        new ServerGamePacketListenerImpl(player).handleMovePlayer(new ServerboundMovePlayerPacket(x, y, z));
    }

    @Test
    void steppingIntoAPortalCarriesPlayersBetweenTheWorlds() {
        // The player starts 1.5 blocks north of the gate and walks to the centre of the gate
        // block.
        ServerPlayer player = player(overworld, GATE.getX() + 0.5, GATE.getY(), GATE.getZ() - 1.5);
        walk(player, GATE.getX() + 0.5, GATE.getY(), GATE.getZ() + 0.5);
        assertSame(sift, player.level());
        BlockPos arrival = SiftPortalStructure.arrival(sift);
        assertEquals(Vec3.atBottomCenterOf(arrival).y, player.getY());
        // Exactly one loading payload is sent for the trip into the Sift.
        assertEquals(List.of(new RiftLoadingPayload(true, false)), player.inbox);
        assertTrue(sift.getBlockState(arrival).is(ModBlocks.SIFT_PORTAL));
        // The arrival portal block sits one block above the Sift's minimum Y.
        assertEquals(1, arrival.getY() - sift.getMinY());
        // Stepping out of the arrival portal does nothing, and stepping back in carries the player
        // to the bottom centre of the overworld spawn.
        walk(player, player.getX(), player.getY(), player.getZ() - 1.5);
        assertSame(sift, player.level());
        walk(player, arrival.getX() + 0.5, arrival.getY(), arrival.getZ() + 0.5);
        assertSame(overworld, player.level());
        assertEquals(Vec3.atBottomCenterOf(overworld.spawnPos), player.position());
    }

    @Test
    void portalsIgnoreSpectatorsMovesInsideAndMissingWorlds() {
        ServerPlayer spectator = player(overworld, GATE.getX() + 0.5, GATE.getY(), GATE.getZ() - 1.5);
        spectator.setGameMode(GameType.SPECTATOR);
        walk(spectator, GATE.getX() + 0.5, GATE.getY(), GATE.getZ() + 0.5);
        assertSame(overworld, spectator.level());
        // This player starts inside the gate block, at x + 0.4. Moving to x + 0.6 stays in the
        // same block, and no travel happens.
        ServerPlayer inside = player(overworld, GATE.getX() + 0.4, GATE.getY(), GATE.getZ() + 0.5);
        assertTrue(SiftTeleportManager.isTouchingPortal(inside));
        walk(inside, GATE.getX() + 0.6, GATE.getY(), GATE.getZ() + 0.5);
        assertSame(overworld, inside.level());
        // A portal block in its default, inactive state doesn't count as touching.
        overworld.setBlock(GATE, ModBlocks.SIFT_PORTAL.defaultBlockState(), 3);
        assertFalse(SiftTeleportManager.isTouchingPortal(inside));
        // With the Sift level gone, transfer leaves the player in the overworld and sends an
        // opening and a closing loading payload. The finally block puts the level back for the
        // other tests.
        server.levels.remove(TheSiftDimension.LEVEL_KEY);
        try {
            SiftTeleportManager.transfer(inside, true);
            assertSame(overworld, inside.level());
            assertEquals(List.of(new RiftLoadingPayload(true, true), new RiftLoadingPayload(false, true)), inside.inbox);
        } finally {
            server.levels.put(TheSiftDimension.LEVEL_KEY, sift);
        }
    }

    @Test
    void theMainPortalIsBuiltOnceAndFoundAgainAfterARestart() throws Exception {
        BlockPos arrival = SiftPortalStructure.arrival(sift);
        // An inactive portal block is set at the arrival. Asking for the arrival again returns the
        // same position and doesn't reactivate the block, so the structure isn't built a second
        // time.
        sift.setBlock(arrival, ModBlocks.SIFT_PORTAL.defaultBlockState(), 3);
        assertEquals(arrival, SiftPortalStructure.arrival(sift));
        assertNotEquals(true, sift.getBlockState(arrival).getValue(SiftPortalBlock.ACTIVE));
        sift.setBlock(arrival, ModBlocks.SIFT_PORTAL.defaultBlockState().setValue(SiftPortalBlock.ACTIVE, true), 3);
        server.saveEverything();
        MinecraftServer restarted = new MinecraftServer(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT));
        // The reservation saved by the first server is read back by the restarted one, so the main
        // portal position survives.
        SiftPortalStructure.restoreReservation(restarted);
        assertEquals(arrival, SiftPortalStructure.mainPortal());
        ServerLevel newSift = new ServerLevel(restarted, TheSiftDimension.LEVEL_KEY, 0, 256, null);
        assertEquals(arrival, SiftPortalStructure.arrival(newSift));
        // The new Sift level finds the same arrival without placing any blocks.
        assertTrue(newSift.blocks.isEmpty());
        // Restores the reservation from the original server so later tests see its main portal.
        SiftPortalStructure.restoreReservation(server);
    }

    /**
     * Runs locate from (100, 70, 0) in the given level. The source is stored in source[0] so the
     * caller can read its success and failure messages.
     */
    private int locate(String id, ServerLevel level, CommandSourceStack[] source) {
        source[0] = new CommandSourceStack(server, level, new Vec3(100, 70, 0));
        return LocateCommand.locateStructure(source[0], new ResourceOrTagKeyArgument.Result<>(id));
    }

    @Test
    void locateFindsTheSiftsRecordedLandmarks() {
        CommandSourceStack[] source = new CommandSourceStack[1];
        SiftLandmarkTracker.initialize(server);
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, new BlockPos(130, 20, 40));
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, new BlockPos(-300, 20, 0));
        // From (100, 0) the shelter at (130, 40) is sqrt(30² + 40²) = 50 blocks away. The one at
        // (-300, 0) is 400 away, so the answer is 50.
        assertEquals(50, locate("the_sift:soulshale_shelter", sift, source));
        MutableComponent reply = (MutableComponent) source[0].successes.get(0);
        assertTrue(reply.getString().startsWith("commands.locate.structure.success[the_sift:soulshale_shelter, chat.coordinates[130, ~, 40], 50"), reply.getString());
        // A recorded id with no record in range reports not_found, and an id that isn't a known
        // structure reports invalid.
        assertEquals(0, locate("the_sift:soulshale_shelter", overworld, source));
        assertTrue(source[0].failures.get(0).getString().startsWith("commands.locate.structure.not_found"));
        assertEquals(0, locate("the_sift:abandoned_main_portal_coral_forest", sift, source));
        assertTrue(source[0].failures.get(0).getString().startsWith("commands.locate.structure.not_found[the_sift:abandoned_main_portal_coral_forest"));
        assertEquals(0, locate("the_sift:abandoned_main_portal_moon", sift, source));
        assertTrue(source[0].failures.get(0).getString().startsWith("commands.locate.structure.invalid"));
        BlockPos portal = SiftPortalStructure.arrival(sift);
        // Math.round(d - 0.5) equals floor(d), so the expected count is the whole-block horizontal
        // distance from (100, 0) to the arrival.
        assertEquals(Math.round(Math.sqrt(Math.pow(portal.getX() - 100, 2) + Math.pow(portal.getZ(), 2)) - 0.5), locate("the_sift:main_portal", sift, source));
        // Both shelters are removed again so the tracker is left as it was found.
        SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, new BlockPos(130, 20, 40));
        SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, new BlockPos(-300, 20, 0));
    }

    @Test
    void landmarkRecordsSurviveARestartAndOldPortalsGainTheirBiome() throws Exception {
        // legacy is recorded only as a main portal. indexed is recorded both as a main portal and
        // already under a biome variant.
        BlockPos legacy = new BlockPos(200, 60, 200);
        BlockPos indexed = new BlockPos(-200, 60, 200);
        SiftLandmarkTracker.initialize(server);
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL, legacy);
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL, indexed);
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.ABANDONED_PORTAL_ORGANIC_DESERT, indexed);
        server.saveEverything();
        MinecraftServer restarted = new MinecraftServer(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT));
        SiftLandmarkTracker.initialize(restarted);
        // The record saved by the first server is loaded by the restarted one.
        assertTrue(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL, legacy));
        SiftLandmarkTracker.initialize(server);
        sift.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(TheSiftDimension.CORAL_FOREST);
        // The server-started event indexes legacy main portals by the Sift's biome. legacy gains
        // the coral forest variant, while indexed, which already has a variant, gains none.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        assertTrue(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.ABANDONED_PORTAL_CORAL_FOREST, legacy));
        assertFalse(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.ABANDONED_PORTAL_CORAL_FOREST, indexed));
        SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.ABANDONED_PORTAL_CORAL_FOREST, legacy);
        sift.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(
                net.minecraft.resources.ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("the_sift", "corrupted_sift")));
        // Calling the indexer directly files legacy again, this time under the corrupted_sift
        // variant.
        SiftPortalVariants.indexLegacyAbandoned(sift);
        assertTrue(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.ABANDONED_PORTAL_CORRUPTED_SIFT, legacy));
        BlockPos foreign = new BlockPos(0, 60, -900);
        SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL, foreign);
        // Under plains, a biome outside the Sift's own, the foreign portal is filed as a sift
        // wastes portal.
        sift.biome = new net.minecraft.core.Holder.Reference<>(net.minecraft.resources.ResourceKey.create(Registries.BIOME,
                Identifier.fromNamespaceAndPath("minecraft", "plains")), new net.minecraft.world.level.biome.Biome());
        SiftPortalVariants.indexLegacyAbandoned(sift);
        assertTrue(SiftLandmarkTracker.hasRecorded(SiftLandmarkTracker.Kind.ABANDONED_PORTAL_SIFT_WASTES, foreign));
        assertEquals(Level.OVERWORLD, overworld.dimension());
    }

    @Test
    void theTrackerAnswersByDistanceAndClaimsSheltersApart() {
        SiftLandmarkTracker.initialize(server);
        BlockPos first = new BlockPos(1000, 40, 1000);
        // A claim with spacing 64 succeeds at first. One about 42 blocks away, at (30, 0, 30) off,
        // is refused, and one 100 blocks away succeeds.
        assertTrue(SiftLandmarkTracker.tryClaimShelter(first, 64));
        assertFalse(SiftLandmarkTracker.tryClaimShelter(first.offset(30, 0, 30), 64));
        assertTrue(SiftLandmarkTracker.tryClaimShelter(first.offset(100, 0, 0), 64));
        // nearestOther with no excluded position returns first, 10 blocks away. With first
        // excluded, from 60 east it returns the shelter 40 blocks off.
        assertEquals(first, SiftLandmarkTracker.nearestOther(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, first.offset(10, 0, 0), 64, null).orElseThrow());
        assertEquals(first.offset(100, 0, 0), SiftLandmarkTracker.nearestOther(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, first.offset(60, 0, 0), 64, first).orElseThrow());
        // From 40 blocks south of first, within 50 only first qualifies. The other shelter is
        // sqrt(100² + 40²), about 108, away.
        assertEquals(List.of(first), SiftLandmarkTracker.near(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, first.offset(0, 0, 40), 50));
        // The player stands 10 blocks from the second shelter, so within 20 only that one is near
        // a player.
        player(sift, first.getX() + 90, 40, first.getZ());
        assertEquals(List.of(first.offset(100, 0, 0)), SiftLandmarkTracker.nearPlayers(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, sift, 20));
        SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, first);
        SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, first.offset(100, 0, 0));
        // Claimed shelters are stored as SOULSHALE_SHELTER landmarks, so forgetting both leaves
        // that kind empty.
        assertTrue(SiftLandmarkTracker.snapshot(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER).isEmpty());
    }
}
