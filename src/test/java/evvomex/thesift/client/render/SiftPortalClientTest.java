/*
 * Checks the client side of the portal: the rift loading payload opening and closing the
 * transition screen, touching a portal starting that screen, the portal renderer's draw order and
 * the coverage of the pixel surface. Each test swaps its own level and player into the shared
 * Minecraft instance through enter, and tearDown puts the saved ones back. tick fires every
 * end-of-tick listener once, so a count of tick calls stands for elapsed client ticks. receive
 * hands a payload straight to the handler registered for its type, with no network in between.
 */
package evvomex.thesift.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.SiftPortalBlock;
import evvomex.thesift.block.entity.SiftPortalBlockEntity;
import evvomex.thesift.client.loading.SiftTransitionScreen;
import evvomex.thesift.network.RiftLoadingPayload;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftPortalClientTest {
    /**
     * The level and player that were current before the test, saved because enter overwrites both
     * on the shared instance.
     */
    private Minecraft minecraft;
    private ClientLevel previousLevel;
    private LocalPlayer previousPlayer;

    @BeforeEach
    void setUp() throws Exception {
        // Runs before anything reads Minecraft.getInstance() or the registered handlers.
        SiftHost.start();
        minecraft = Minecraft.getInstance();
        previousLevel = minecraft.level;
        previousPlayer = minecraft.player;
    }

    @AfterEach
    void tearDown() {
        minecraft.level = previousLevel;
        minecraft.player = previousPlayer;
        // Closing the screen and ticking once lets the listeners see the restored level and player
        // with no screen open before the next test starts.
        minecraft.gui.setScreen(null);
        tick();
    }

    private static void tick() { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance()); }

    @SuppressWarnings("unchecked")
    private static void receive(RiftLoadingPayload payload) {
        ((ClientPlayNetworking.PlayPayloadHandler<RiftLoadingPayload>) ClientPlayNetworking.RECEIVERS.get(RiftLoadingPayload.TYPE))
                .receive(payload, Minecraft::getInstance);
    }

    private void enter(net.minecraft.resources.ResourceKey<Level> dimension) {
        // Reuses the saved level's registry access, so a level must already be loaded when setUp
        // runs.
        minecraft.level = new ClientLevel(dimension, previousLevel.registryAccess());
        minecraft.player = new LocalPlayer(minecraft.level);
        // Stands the player at the centre of block column 0,0, which lies inside chunk 0,0 and on
        // the portal placed by the touching test.
        minecraft.player.setPos(0.5, 64, 0.5);
    }

    @Test
    void theTransitionScreenOpensOnStartAndClosesOnceTheNewChunkLoads() {
        enter(Level.OVERWORLD);
        receive(new RiftLoadingPayload(true, false));
        assertInstanceOf(SiftTransitionScreen.class, minecraft.gui.screen());
        SiftTransitionScreen screen = (SiftTransitionScreen) minecraft.gui.screen();
        // The transition screen must neither pause the game nor close on Escape.
        assertFalse(screen.isPauseScreen() || screen.shouldCloseOnEsc());
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        // More than two recorded fills shows the screen draws more than a plain background.
        assertTrue(graphics.fills.size() > 2);
        tick();
        assertSame(screen, minecraft.gui.screen());
        // The screen stays open through the overworld tick and only reacts once the player is in
        // the Sift dimension.
        enter(TheSiftDimension.LEVEL_KEY);
        // Chunk 0,0 holds the player, so listing it as unloaded keeps the screen up; clearing the
        // list closes it on the next tick.
        minecraft.level.unloadedChunks.add(new ChunkPos(0, 0));
        tick();
        assertSame(screen, minecraft.gui.screen());
        minecraft.level.unloadedChunks.clear();
        tick();
        assertNull(minecraft.gui.screen());
    }

    @Test
    void aStopClosesOnlyTheTransitionScreen() {
        enter(Level.OVERWORLD);
        LevelLoadingScreen loading = new LevelLoadingScreen();
        minecraft.gui.setScreen(loading);
        // While a LevelLoadingScreen is showing, a start payload does not replace it and a stop
        // payload does not close it.
        receive(new RiftLoadingPayload(true, true));
        assertSame(loading, minecraft.gui.screen());
        receive(new RiftLoadingPayload(false, true));
        assertSame(loading, minecraft.gui.screen());
        minecraft.gui.setScreen(null);
        // With no screen open, a start payload opens the transition screen and the matching stop
        // closes it again.
        receive(new RiftLoadingPayload(true, true));
        receive(new RiftLoadingPayload(false, true));
        assertNull(minecraft.gui.screen());
    }

    @Test
    void touchingAPortalOpensTheScreenOnlyAfterFiveClearTicksAndClosesItWithoutAnAnswer() throws Exception {
        enter(Level.OVERWORLD);
        // An active portal block directly under the player; flag 3 is the usual update-and-notify
        // setting.
        minecraft.level.setBlock(new BlockPos(0, 64, 0), ModBlocks.SIFT_PORTAL.defaultBlockState().setValue(SiftPortalBlock.ACTIVE, true), 3);
        // Six ticks on the portal open nothing, because the player has not first been off it.
        for (int i = 0; i < 6; i++) tick();
        assertNull(minecraft.gui.screen());
        minecraft.player.setPos(0.5, 64, 3.5);
        // Only four ticks away at z 3.5 before stepping back on: still no screen, so four clear
        // ticks are too few.
        for (int i = 0; i < 4; i++) tick();
        minecraft.player.setPos(0.5, 64, 0.5);
        tick();
        assertNull(minecraft.gui.screen());
        minecraft.player.setPos(0.5, 64, 3.5);
        // Five ticks away and then back on opens the screen, which puts the threshold at five
        // clear ticks.
        for (int i = 0; i < 5; i++) tick();
        minecraft.player.setPos(0.5, 64, 0.5);
        tick();
        assertInstanceOf(SiftTransitionScreen.class, minecraft.gui.screen());
        // No payload answers the touch, so after about 2.1 seconds the next tick closes the screen
        // on its own.
        Thread.sleep(2100);
        tick();
        assertNull(minecraft.gui.screen());
    }

    /**
     * Records the render type of each custom geometry submission in order, which lets the test
     * compare the renderer's draw order as a list.
     */
    private static final class Recorder implements net.minecraft.client.renderer.SubmitNodeCollector {
        final List<RenderType> types = new ArrayList<>();

        @Override public void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer renderer) { types.add(type); }
    }

    @Test
    void anActivePortalDrawsItsMaskSurfaceGlowAndCore() {
        assertTrue(BlockEntityRenderers.PROVIDERS.containsKey(ModBlocks.SIFT_PORTAL_BLOCK_ENTITY));
        SiftPortalRenderer renderer = new SiftPortalRenderer();
        for (boolean active : new boolean[] {true, false}) {
            SiftPortalBlockEntity entity = new SiftPortalBlockEntity(new BlockPos(4, 70, 4),
                    ModBlocks.SIFT_PORTAL.defaultBlockState().setValue(SiftPortalBlock.ACTIVE, active));
            SiftPortalRenderer.State state = renderer.createRenderState();
            // The camera at 4.5, 70, 10 looks at the portal from six blocks away along z.
            renderer.extractRenderState(entity, state, 0.0F, new Vec3(4.5, 70, 10), null);
            Recorder recorder = new Recorder();
            renderer.submit(state, new PoseStack(), recorder, new CameraRenderState());
            // An active portal draws depth mask, surface, rim and core in that order; an inactive
            // one draws only rim and core.
            assertEquals(active ? List.of(SiftPortalRenderTypes.DEPTH, SiftPortalRenderTypes.SURFACE, SiftPortalRenderTypes.RIM, SiftPortalRenderTypes.CORE)
                    : List.of(SiftPortalRenderTypes.RIM, SiftPortalRenderTypes.CORE), recorder.types);
        }
    }

    @Test
    void theSurfaceCoversEveryBlockOfAPortal() {
        // Covers a 16 by 16 grid of blocks, u from -8 to 7 and y from 60 to 75.
        for (int u = -8; u < 8; u++) {
            for (int y = 60; y < 76; y++) {
                double[] area = {0};
                // Each quad arrives as four corners and a colour, and its x-y bounding box area is
                // added up; a unit quad from 0,60 to 1,61 adds exactly 1.0.
                PixelPortalSurface.drawSurface(true, u, y, true, 3.0, (ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz, color) ->
                        area[0] += (Math.max(Math.max(ax, bx), Math.max(cx, dx)) - Math.min(Math.min(ax, bx), Math.min(cx, dx)))
                                * (Math.max(Math.max(ay, by), Math.max(cy, dy)) - Math.min(Math.min(ay, by), Math.min(cy, dy))));
                // Every block needs at least one block of area, with 1e-4 of slack for rounding.
                assertTrue(area[0] >= 1.0 - 1e-4, "block " + u + "," + y + " covered " + area[0]);
            }
        }
    }
}
