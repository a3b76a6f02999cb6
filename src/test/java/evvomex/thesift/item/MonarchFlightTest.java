/*
 * Tests the monarch elytra's lift. While the player glides, holding jump raises them by at most
 * LIFT_PER_TICK each tick up to MAX_RISE above the start. Releasing coasts to a stop, and ending
 * the lift puts the elytra on a COOLDOWN_TICKS cooldown. The client path reads the jump key on a
 * LocalPlayer and sends a MonarchFlightPayload when the held state flips, and the server handler
 * passes it to updateInput. Further tests cover cancellation, cooldown saving and loading, the HUD
 * bar and the smithing advancement. setUp snapshots the server's players and the client player,
 * and tearDown restores them and resets the jump key, camera and recorded packets.
 */
package evvomex.thesift.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.network.MonarchFlightPayload;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueStorage;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MonarchFlightTest {
    /**
     * Players wear copies of this stack, while cooldown checks pass the template itself, since
     * cooldowns are tracked per item rather than per stack instance.
     */
    private static final ItemStack ELYTRA = new ItemStack(ModItems.MONARCH_ELYTRA);
    private MinecraftServer server;
    private ServerLevel overworld;
    private List<ServerPlayer> players;
    private final Minecraft client = Minecraft.getInstance();
    private LocalPlayer clientPlayer;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        overworld = server.overworld();
        overworld.blocks.clear();
        overworld.entities.clear();
        players = new ArrayList<>(server.players);
        clientPlayer = client.player;
        ClientPlayNetworking.SENT.clear();
    }

    @AfterEach
    void tearDown() {
        server.players.clear();
        server.players.addAll(players);
        client.player = clientPlayer;
        client.options.keyJump.setDown(false);
        client.options.setCameraType(CameraType.FIRST_PERSON);
        ClientPlayNetworking.SENT.clear();
    }

    /**
     * Makes a server player at y 100 wearing the given chest item and adds it to the server and
     * the overworld. It requires that fall flying starts, then ticks once so the glide is under
     * way before any lift input.
     */
    private ServerPlayer glider(ItemStack chest) {
        ServerPlayer player = new ServerPlayer(overworld);
        player.setPos(0.5, 100.0, 0.5);
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        server.players.add(player);
        overworld.addFreshEntity(player);
        assertTrue(player.tryToStartFallFlying());
        player.tick();
        return player;
    }

    /**
     * The player is cast to MonarchFlightAccess to reach its per-player lift state.
     */
    private static MonarchFlight flight(Player player) {
        return ((MonarchFlightAccess) player).theSift$monarchFlight();
    }

    private static boolean cooling(Player player) {
        return player.getCooldowns().isOnCooldown(ELYTRA);
    }

    /**
     * Gliding, then one tick with jump held, is enough for the lift to be active.
     */
    private ServerPlayer startLift() {
        ServerPlayer player = glider(ELYTRA.copyWithCount(1));
        flight(player).updateInput(player, true);
        player.tick();
        assertTrue(flight(player).active());
        return player;
    }

    @Test
    void aPressWhileGlidingLiftsEighteenBlocksThenCoolsDownFor200Ticks() {
        ServerPlayer player = startLift();
        double lastY = player.getY();
        int ticks = 0;
        int cooling = 0;
        // Ticks until the lift and the coast are both over, capped at 200 ticks. No step may climb
        // more than LIFT_PER_TICK, and the loop counts the ticks spent cooling down.
        while ((flight(player).active() || flight(player).coasting()) && ticks++ < 200) {
            player.tick();
            assertTrue(player.getY() - lastY <= MonarchFlight.LIFT_PER_TICK + 1.0E-9, "step " + (player.getY() - lastY));
            lastY = player.getY();
            if (cooling(player)) cooling++;
        }
        // The climb ends within 0.05 of 100 + MAX_RISE and never more than 0.001 above it, so the
        // last step is cut short rather than overshooting.
        assertEquals(100.0 + MonarchFlight.MAX_RISE, player.getY(), 0.05);
        assertTrue(player.getY() <= 100.0 + MonarchFlight.MAX_RISE + 1.0E-3);
        flight(player).updateInput(player, false);
        // A fresh press during the cooldown does not restart the lift.
        flight(player).updateInput(player, true);
        player.tick();
        assertFalse(flight(player).active(), "no lift while the elytra cools down");
        while (cooling(player) && cooling++ < 300) player.tick();
        assertEquals(MonarchFlight.COOLDOWN_TICKS, cooling);
    }

    @Test
    void releaseCoastsToAStopBelowTheCeilingAndStartsTheCooldown() {
        ServerPlayer player = startLift();
        player.tick();
        // Releasing switches to coasting at once, and the cooldown percent is a full 1.0 because
        // the cooldown starts at that moment.
        flight(player).updateInput(player, false);
        assertTrue(flight(player).coasting());
        assertEquals(1.0F, player.getCooldowns().getCooldownPercent(ELYTRA, 0.0F));
        for (int i = 0; i < 40 && flight(player).coasting(); i++) player.tick();
        assertFalse(flight(player).coasting());
        // After only two lifting ticks the coast must stop within 40 ticks and stay below 106,
        // well short of the full rise.
        assertTrue(player.getY() < 100.0 + 6.0, "coasted to " + player.getY());
    }

    @Test
    void losingTheGlideOrChangingLevelCancelsTheLiftWithACooldown() {
        ServerPlayer stopped = startLift();
        // Stopping the glide ends the lift on the next tick, and moving to the Sift dimension does
        // the same; either way the elytra is put on cooldown.
        stopped.stopFallFlying();
        stopped.tick();
        assertFalse(flight(stopped).active() || flight(stopped).coasting());
        assertTrue(cooling(stopped));

        ServerPlayer moved = startLift();
        moved.setLevel(server.getLevel(TheSiftDimension.LEVEL_KEY));
        moved.tick();
        assertFalse(flight(moved).active() || flight(moved).coasting());
        assertTrue(cooling(moved));
    }

    @Test
    void aBrokenOrOrdinaryElytraDoesNotLift() {
        ItemStack broken = ELYTRA.copyWithCount(1);
        // With damage at max minus one the elytra is broken, and an iron chestplate given the
        // GLIDER component can glide but is not a monarch elytra. Neither may start a lift.
        broken.setDamageValue(broken.getMaxDamage() - 1);
        ItemStack otherGlider = new ItemStack(Items.IRON_CHESTPLATE);
        otherGlider.set(DataComponents.GLIDER, Unit.INSTANCE);
        for (ItemStack chest : List.of(broken, otherGlider)) {
            ServerPlayer player = glider(chest);
            flight(player).updateInput(player, true);
            player.tick();
            assertFalse(flight(player).active());
        }
    }

    @Test
    void jumpOnTheClientLiftsLocallyAndTellsTheServerOnlyWhenHeldFlips() {
        LocalPlayer player = new LocalPlayer(client.level);
        player.setPos(0.5, 100.0, 0.5);
        player.setItemSlot(EquipmentSlot.CHEST, ELYTRA.copyWithCount(1));
        assertTrue(player.tryToStartFallFlying());
        player.tick();
        // The jump is pressed after the glide has started, and two ticks later the local lift is
        // active.
        client.options.keyJump.setDown(true);
        player.tick();
        player.tick();
        assertTrue(flight(player).active());
        client.options.keyJump.setDown(false);
        player.tick();
        assertTrue(flight(player).coasting());
        // Exactly two payloads go out, true on press and false on release, so holding the key
        // sends nothing more.
        assertEquals(List.of(new MonarchFlightPayload(true), new MonarchFlightPayload(false)), ClientPlayNetworking.SENT);

        ServerPlayer sender = glider(ELYTRA.copyWithCount(1));
        // On the server a true payload starts the lift on the next tick. A false payload switches
        // to coasting at once, with no tick needed.
        receive(new MonarchFlightPayload(true), sender);
        sender.tick();
        assertTrue(flight(sender).active());
        receive(new MonarchFlightPayload(false), sender);
        assertTrue(flight(sender).coasting());
    }

    @SuppressWarnings("unchecked")
    private void receive(MonarchFlightPayload payload, ServerPlayer sender) {
        ((ServerPlayNetworking.PlayPayloadHandler<MonarchFlightPayload>) ServerPlayNetworking.RECEIVERS.get(MonarchFlightPayload.TYPE))
                .receive(payload, new ServerPlayNetworking.Context(server, sender));
    }

    @Test
    void aJumpHeldFromBeforeTheGlideIsIgnoredUntilPressedAgain() {
        LocalPlayer player = new LocalPlayer(client.level);
        player.setPos(0.5, 100.0, 0.5);
        player.setItemSlot(EquipmentSlot.CHEST, ELYTRA.copyWithCount(1));
        // Jump is already held when the glide starts, so three ticks pass with no lift and no
        // packet. Only a release followed by a new press starts it.
        client.options.keyJump.setDown(true);
        player.tick();
        assertTrue(player.tryToStartFallFlying());
        for (int i = 0; i < 3; i++) player.tick();
        assertFalse(flight(player).active());
        assertTrue(ClientPlayNetworking.SENT.isEmpty());
        client.options.keyJump.setDown(false);
        player.tick();
        client.options.keyJump.setDown(true);
        player.tick();
        assertTrue(flight(player).active());
    }

    @Test
    void theGlideStepOfALiftingPlayerKeepsItsHorizontalMotionAndTakesTheLiftSpeed() {
        ServerPlayer idle = glider(ELYTRA.copyWithCount(1));
        idle.setDeltaMovement(0.5, -0.3, 0.4);
        idle.travel(Vec3.ZERO);
        // With no lift, one glide step turns a y speed of -0.3 into -0.294.
        assertEquals(-0.294, idle.getDeltaMovement().y, 1.0E-9);

        ServerPlayer player = startLift();
        player.setDeltaMovement(0.5, -0.3, 0.4);
        double y = player.getY();
        player.travel(Vec3.ZERO);
        Vec3 motion = player.getDeltaMovement();
        // While lifting, x and z are scaled by 0.99 as in a normal glide (0.5 to 0.495, 0.4 to
        // 0.396). The y speed is replaced by LIFT_PER_TICK, and the player moves up by exactly
        // that amount.
        assertEquals(0.495, motion.x, 1.0E-9);
        assertEquals(0.396, motion.z, 1.0E-9);
        assertEquals(MonarchFlight.LIFT_PER_TICK, motion.y, 1.0E-9);
        assertEquals(y + MonarchFlight.LIFT_PER_TICK, player.getY(), 1.0E-9);
    }

    /**
     * Writes the player's saved data, without an id, into a new tag.
     */
    private CompoundTag save(Player player) {
        CompoundTag tag = new CompoundTag();
        player.saveWithoutId(new TagValueStorage(tag));
        return tag;
    }

    @Test
    void aSavedCooldownIsRestoredOnTheFirstServerTick() {
        ServerPlayer player = startLift();
        // While the lift is still running, the save already holds the full COOLDOWN_TICKS. After
        // release plus 100 ticks it holds the 100 ticks that remain.
        assertEquals(MonarchFlight.COOLDOWN_TICKS, save(player).getIntOr("TheSiftMonarchCooldown", 0), "a lift in progress saves the full cooldown");
        flight(player).updateInput(player, false);
        for (int i = 0; i < 100; i++) player.tick();
        CompoundTag tag = save(player);
        assertEquals(100, tag.getIntOr("TheSiftMonarchCooldown", 0));

        ServerPlayer loaded = new ServerPlayer(overworld);
        loaded.load(new TagValueStorage(tag));
        // Loading alone does not start the cooldown; it is applied on the first server tick and
        // ends 100 ticks later. Once it is over, saving writes no cooldown key at all.
        assertFalse(cooling(loaded));
        loaded.tick();
        assertTrue(cooling(loaded));
        for (int i = 0; i < 100; i++) loaded.tick();
        assertFalse(cooling(loaded));
        assertFalse(save(loaded).contains("TheSiftMonarchCooldown"), "no cooldown writes no tag");
    }

    @Test
    void theCooldownBarIsDrawnAboveTheCrosshairOnlyWhileCoolingInFirstPerson() {
        LocalPlayer player = new LocalPlayer(client.level);
        player.setItemSlot(EquipmentSlot.CHEST, ELYTRA.copyWithCount(1));
        client.player = player;
        // With no cooldown, nothing is drawn.
        assertEquals(List.of(), draw());
        player.getCooldowns().addCooldown(ELYTRA, 200);
        for (int i = 0; i < 50; i++) player.getCooldowns().tick();
        List<GuiGraphicsExtractor.Blit> blits = draw();
        assertEquals(2, blits.size());
        // After 50 of 200 cooldown ticks, two sprites are drawn at (152, 108): a 16-wide
        // background and a fill 50 / 200 * 16 = 4 wide. Third person then draws nothing.
        assertEquals(List.of(152, 108, 16, 4), List.of(blits.get(0).x(), blits.get(0).y(), blits.get(0).width(), blits.get(0).height()));
        assertEquals(List.of(152, 108, 4, 4), List.of(blits.get(1).x(), blits.get(1).y(), blits.get(1).width(), blits.get(1).height()));
        client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertEquals(List.of(), draw());
    }

    /**
     * Runs the crosshair extraction into a new recording GuiGraphicsExtractor and returns the
     * blits it recorded.
     */
    private List<GuiGraphicsExtractor.Blit> draw() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        client.gui.hud.extractCrosshair(graphics, DeltaTracker.ZERO);
        return graphics.blits;
    }

    @Test
    void takingAMonarchElytraFromTheSmithingTableGrantsSkysNoLongerALimit() {
        AdvancementHolder advancement = server.getAdvancements().get(Identifier.fromNamespaceAndPath("the_sift", "the_sift/skys_no_longer_a_limit"));
        ServerPlayer other = new ServerPlayer(overworld);
        // Taking an iron chestplate from the smithing menu grants nothing, while taking a monarch
        // elytra completes the advancement.
        new SmithingMenu().onTake(other, new ItemStack(Items.IRON_CHESTPLATE));
        assertFalse(other.getAdvancements().getOrStartProgress(advancement).isDone());
        ServerPlayer player = new ServerPlayer(overworld);
        new SmithingMenu().onTake(player, ELYTRA.copyWithCount(1));
        assertTrue(player.getAdvancements().getOrStartProgress(advancement).isDone());
    }
}
