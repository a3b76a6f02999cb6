/*
 * Drives the client side of the portal loading screen. tick() runs every client tick: it first
 * tracks portal contact and opens a transition screen locally as soon as the player touches a
 * portal, then closes that screen once the player is in another dimension with their chunk loaded,
 * or after 35 seconds. handle() reacts to server payloads: a start payload records the source
 * dimension and opens the screen, and an end payload dismisses it. All state is static and shared
 * by both paths, and a dimension change arms a guard that blocks new triggers until the player has
 * stayed clear of portals for five ticks.
 */
package evvomex.thesift.client.loading;

import evvomex.thesift.network.RiftLoadingPayload;
import evvomex.thesift.world.SiftTeleportManager;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class SiftClientPortalTransition {
    private static ResourceKey<Level> lastDimension;
    /**
     * Set once contact has opened the screen, or on arrival in a new dimension, so standing in a
     * portal triggers only once.
     */
    private static boolean contactLatched;
    /**
     * True while a locally opened screen has had no payload yet; after 2 seconds without one, the
     * screen is dropped.
     */
    private static boolean awaitingServer;
    private static long contactStartedAtNanos;
    /**
     * Blocks portal triggers after a dimension change until clearContactTicks reaches 5.
     */
    private static boolean arrivalGuard;
    private static int clearContactTicks;

    private SiftClientPortalTransition() {}

    public static void handle(RiftLoadingPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // Any payload, start or end, ends the local wait, so the 2 second timeout in
        // checkPortalContact no longer closes the screen.
        if (!payload.start()) {
            awaitingServer = false;
        }
        if (payload.start()) {
            awaitingServer = false;
            if (minecraft.player == null) return;
            // The source dimension is recorded even when a screen is already open, so tick()
            // compares against the server-announced origin.
            SiftLoadingScreenState.begin(minecraft.player.level().dimension(), payload.rift());
            // An existing vanilla level loading screen or transition screen is kept rather than
            // replaced.
            if (minecraft.gui.screen() instanceof LevelLoadingScreen
                    || minecraft.gui.screen() instanceof SiftTransitionScreen) return;
            minecraft.gui.setScreen(new SiftTransitionScreen());
        } else if (minecraft.gui.screen() instanceof SiftTransitionScreen) {
            awaitingServer = false;
            SiftLoadingScreenState.clear();
            minecraft.gui.setScreen(null);
        } else if (!(minecraft.gui.screen() instanceof LevelLoadingScreen)) {
            SiftLoadingScreenState.clear();
        }
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        checkPortalContact(minecraft);
        SiftIntroClient.tick();
        if (!SiftLoadingScreenState.isActive()) return;
        Screen screen = minecraft.gui.screen();
        // The transition ends only when the client level differs from the recorded source and the
        // chunk under the player is loaded, so the screen never lifts over unloaded terrain.
        if (screen instanceof SiftTransitionScreen && minecraft.level != null && minecraft.player != null
                && !minecraft.level.dimension().equals(SiftLoadingScreenState.sourceDimension())
                && minecraft.level.hasChunkAt(minecraft.player.blockPosition())) {
            awaitingServer = false;
            SiftLoadingScreenState.clear();
            minecraft.gui.setScreen(null);
        } else if (!(screen instanceof SiftTransitionScreen)
                && !(screen instanceof LevelLoadingScreen)) {
            SiftLoadingScreenState.clear();
        } else if (SiftLoadingScreenState.isOlderThanSeconds(35.0D)) {
            SiftLoadingScreenState.clear();
            screen.onClose();
        }
    }

    private static void checkPortalContact(Minecraft minecraft) {
        // With no world or player, as after disconnecting, every flag is reset, so the next join
        // starts unlatched and unguarded.
        if (minecraft.player == null || minecraft.level == null) {
            lastDimension = null;
            contactLatched = false;
            awaitingServer = false;
            arrivalGuard = false;
            clearContactTicks = 0;
            return;
        }

        ResourceKey<Level> dimension = minecraft.level.dimension();
        // Contact counts only in the overworld or the sift dimension, and never for spectators.
        boolean touching = !minecraft.player.isSpectator()
                && (dimension.equals(Level.OVERWORLD) || dimension.equals(TheSiftDimension.LEVEL_KEY))
                && SiftTeleportManager.isTouchingPortal(minecraft.player);

        // lastDimension starts null, so this also fires on the first tick in a world, latching
        // contact and arming the arrival guard.
        if (!dimension.equals(lastDimension)) {
            lastDimension = dimension;
            contactLatched = true;
            awaitingServer = false;
            arrivalGuard = true;
            clearContactTicks = 0;
        }

        if (arrivalGuard) {
            // Each tick that is off the portal, with the chunk loaded, no screen and no loading
            // state, counts toward 5 in a row; any other tick resets the count. While guarded, the
            // rest of the method is skipped.
            if (!touching && minecraft.level.hasChunkAt(minecraft.player.blockPosition())
                    && minecraft.gui.screen() == null && !SiftLoadingScreenState.isActive()) {
                clearContactTicks++;
                if (clearContactTicks >= 5) {
                    arrivalGuard = false;
                    contactLatched = false;
                }
            } else {
                clearContactTicks = 0;
            }
            return;
        }

        // Leaving the portal unlatches, so the next touch can trigger again.
        if (!touching) contactLatched = false;
        // 2_000_000_000 ns is 2 seconds without a server payload.
        if (awaitingServer && System.nanoTime() - contactStartedAtNanos > 2_000_000_000L
                && minecraft.gui.screen() instanceof SiftTransitionScreen) {
            awaitingServer = false;
            SiftLoadingScreenState.clear();
            minecraft.gui.setScreen(null);
        }
        // The screen opens immediately on the client, before the server responds, with the rift
        // flag false.
        if (touching && !contactLatched && minecraft.gui.screen() == null && !SiftLoadingScreenState.isActive()) {
            contactLatched = true;
            awaitingServer = true;
            contactStartedAtNanos = System.nanoTime();
            SiftLoadingScreenState.begin(dimension, false);
            minecraft.gui.setScreen(new SiftTransitionScreen());
        }
    }
}
