/*
 * Checks the Sift dimension's client-side sky dome, its shader-sky texture, music restarts on
 * dimension change, cloud height, rift and portal pipelines, fog and the rift's render type. Tests
 * switch minecraft.level, and for music also the player, between the overworld and a fresh
 * ClientLevel for the Sift dimension. encoder.lastCleared shows which GPU texture the shader sky
 * code last cleared. tearDown puts back the level and player, stops music, resizes the main target
 * to 854x480, resets the shader pack state, closes a sky renderer and clears lastCleared, so later
 * tests start from the same baseline.
 */
package evvomex.thesift.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTexture;

import evvomex.thesift.client.compat.SiftShaderpackSky;
import evvomex.thesift.client.render.RiftRenderTypes;
import evvomex.thesift.client.render.SiftPortalRenderTypes;
import evvomex.thesift.client.render.SiftShaderSkyRenderer;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.entity.RiftEntity;
import evvomex.thesift.world.RiftBackgrounds;
import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;
import net.minecraft.world.level.MoonPhase;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftSkyAndMusicTest {
    /**
     * The tests read lastCleared on this encoder to find the texture prepareTexture created or
     * reused.
     */
    private final CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
    private Minecraft minecraft;
    private ClientLevel overworld;
    private ClientLevel sift;
    private LocalPlayer player;
    private RenderTarget main;

    @BeforeEach
    void setUp() throws Exception {
        SiftHost.start();
        minecraft = Minecraft.getInstance();
        overworld = minecraft.level;
        player = minecraft.player;
        main = minecraft.gameRenderer.mainRenderTarget();
        // A separate client level for the Sift dimension that shares the overworld's registries.
        // Clock time 0 is a thriving time, for which the dome and glows are drawn.
        sift = new ClientLevel(TheSiftDimension.LEVEL_KEY, overworld.registryAccess());
        sift.clockTime = 0;
        encoder.lastCleared = null;
    }

    @AfterEach
    void tearDown() {
        minecraft.level = overworld;
        minecraft.player = player;
        minecraft.getMusicManager().stopPlaying();
        // 854x480 is the size the texture test expects before its own resize.
        main.resize(854, 480);
        SiftShaderpackSky.resetPack();
        // Closing a sky renderer also releases the shader sky texture, as the closing test shows,
        // so no texture survives into the next test.
        new SkyRenderer().close();
        encoder.lastCleared = null;
    }

    private static RenderPass sky(SkyRenderer renderer) {
        RenderPass pass = new RenderPass();
        renderer.renderSunMoonAndStars(pass, new PoseStack(), 0.0F, 0.0F, 0.0F, MoonPhase.FULL_MOON, 1.0F, 1.0F);
        return pass;
    }

    @Test
    void theSiftSkyReplacesSunMoonAndStarsWithTheDomeAndFourGlowsWhileThriving() {
        minecraft.level = sift;
        SkyRenderer renderer = new SkyRenderer();
        RenderPass thriving = sky(renderer);
        // In the Sift the vanilla sun, moon and stars are skipped. The pass instead holds the dome
        // plus four sunrise-style glows, five draws in all on the SUNRISE_SUNSET pipeline.
        assertEquals(0, renderer.sunMoonAndStarsDrawn);
        assertEquals(4, renderer.sunriseFans);
        assertEquals(5, thriving.draws.size());
        thriving.draws.forEach(draw -> assertSame(RenderPipelines.SUNRISE_SUNSET, draw.pipeline()));
        RenderPass.Draw dome = thriving.draws.get(0);
        // The dome is a 32 by 13 grid of quads, each with 4 vertices and 6 indices: 416 quads give
        // 2496 indices and 1664 vertices.
        assertEquals(32 * 13 * 6, dome.indexCount());
        assertEquals(32 * 13 * 4, dome.vertexCount());

        // Past the flow start the thrive blend is 0, so nothing is drawn and the vanilla sky is
        // still skipped.
        sift.clockTime = SiftTides.FLOW_START + 100;
        assertEquals(0.0F, SiftTides.thriveBlend(sift.clockTime));
        assertTrue(sky(renderer).draws.isEmpty());
        assertEquals(0, renderer.sunMoonAndStarsDrawn);

        minecraft.level = overworld;
        assertTrue(sky(renderer).draws.isEmpty());
        // Back in the overworld the vanilla sky draws once, and the Sift glows add no fans; the
        // count stays 4.
        assertEquals(1, renderer.sunMoonAndStarsDrawn);
        assertEquals(4, renderer.sunriseFans);
    }

    @Test
    void closingTheSkyFreesTheDomeAndTheShaderSkyTextureAndMayRunTwice() {
        minecraft.level = sift;
        SkyRenderer renderer = new SkyRenderer();
        RenderPass pass = sky(renderer);
        SiftShaderSkyRenderer.prepareTexture(new Matrix4f());
        GpuTexture texture = encoder.lastCleared;
        assertNotNull(texture);
        renderer.close();
        assertTrue(renderer.closed);
        // Close frees the dome's vertex buffer and the shader sky texture. A second close must not
        // fail, and it leaves no texture id.
        assertTrue(pass.draws.get(0).vertices().isClosed());
        assertTrue(texture.isClosed());
        renderer.close();
        assertEquals(0, SiftShaderSkyRenderer.textureId());
    }

    @Test
    void theShaderSkyTextureFollowsTheMainTargetSizeAndHasNoIdWithoutIris() {
        minecraft.level = sift;
        SiftShaderSkyRenderer.prepareTexture(new Matrix4f());
        GpuTexture first = encoder.lastCleared;
        assertEquals(854, first.width);
        assertEquals(480, first.height);
        // Alpha is forced to 0xFF over the level's sky colour, so the clear is always opaque.
        assertEquals(0xFF000000 | sift.skyColor, first.clearColor);
        assertEquals(5, first.passes.get(0).draws.size());

        SiftShaderSkyRenderer.prepareTexture(new Matrix4f());
        // A second prepare at the same size clears the same texture object again instead of making
        // a new one.
        assertSame(first, encoder.lastCleared);
        main.resize(640, 360);
        SiftShaderSkyRenderer.prepareTexture(new Matrix4f());
        GpuTexture resized = encoder.lastCleared;
        // After the main target is resized, prepare closes the old texture and creates one at
        // 640x360. The id stays 0 because Iris is absent.
        assertTrue(first.isClosed());
        assertEquals(640, resized.width);
        assertEquals(360, resized.height);
        assertEquals(0, SiftShaderSkyRenderer.textureId());
    }

    @Test
    void theFrameListenerPreparesNoSkyTextureWithoutIris() {
        minecraft.level = sift;
        // The frame-start listener is registered, but without Iris it must not prepare or clear
        // any texture.
        assertFalse(WorldRenderEvents.START.listeners.isEmpty());
        WorldRenderEvents.START.invoker().onStart(new WorldRenderEvents.WorldRenderContext(new Matrix4f()));
        assertNull(encoder.lastCleared);
        assertEquals(0, SiftShaderSkyRenderer.textureId());
    }

    @Test
    void enteringOrLeavingTheSiftRestartsTheMusicButAHalfChangedDimensionDoesNot() {
        MusicManager music = minecraft.getMusicManager();
        // Ten ticks bring the song delay below 99, giving a baseline distinct from the 100 a
        // restart sets.
        for (int i = 0; i < 10; i++) music.tick();
        int waited = music.nextSongDelay();
        assertTrue(waited < 99);

        music.startPlaying(SoundEvents.BUCKET_EMPTY);
        minecraft.level = sift;
        music.tick();
        // Changing only the level is not enough: the music and the delay stay untouched until the
        // player also belongs to the Sift.
        assertEquals(SoundEvents.BUCKET_EMPTY, music.currentMusic(), "the player is still in the old level");
        assertEquals(waited, music.nextSongDelay());

        minecraft.player = new LocalPlayer(sift);
        music.tick();
        assertNull(music.currentMusic());
        assertEquals(99, music.nextSongDelay(), "set to 100, then one tick of countdown");
        for (int i = 0; i < 10; i++) music.tick();

        music.startPlaying(SoundEvents.BUCKET_EMPTY);
        // Leaving to no level and no player counts as a change as well, and restarts the delay at
        // 100.
        minecraft.level = null;
        minecraft.player = null;
        music.tick();
        assertNull(music.currentMusic());
        assertEquals(99, music.nextSongDelay());
    }

    @Test
    void cloudHeightIsLeftAloneInTheSiftWithoutAPack() {
        EnvironmentAttributeProbe probe = new EnvironmentAttributeProbe();
        probe.setLevel(sift);
        // Without a shader pack, the Sift reports the attribute's default cloud height.
        assertEquals(EnvironmentAttributes.CLOUD_HEIGHT.defaultValue(), probe.getValue(EnvironmentAttributes.CLOUD_HEIGHT, 0.0F));
    }

    @Test
    void riftPipelinesAreKnownAndTheirDrawsGoOnOutsideAShadowPass() {
        // Both rift render types must be recognised as rift pipelines. A prepared draw of each
        // must register exactly one draw.
        for (RenderType type : List.of(RiftRenderTypes.background(0), RiftRenderTypes.beaconBeam(5))) {
            assertTrue(RiftRenderTypes.isRiftPipeline(type.setup().pipeline()), type.name());
            PreparedRenderType prepared = new PreparedRenderType(type.setup().pipeline());
            prepared.draw();
            assertEquals(1, prepared.draws());
        }
        // Portal render types, including the surface variant built with true, must not be treated
        // as rift pipelines.
        for (RenderType portal : List.of(SiftPortalRenderTypes.SURFACE, SiftPortalRenderTypes.CORE, SiftPortalRenderTypes.DEPTH, SiftPortalRenderTypes.surface(true)))
            assertFalse(RiftRenderTypes.isRiftPipeline(portal.setup().pipeline()), portal.name());
    }

    @Test
    void fogLooksTheSameEveryWayInTheSiftOnly() {
        AtmosphericFogEnvironment fog = new AtmosphericFogEnvironment();
        Vector3f away = new Vector3f(-1.0F, 0.0F, 0.0F);
        // In the overworld, looking along -X gives base colour 0.0. In the Sift the same fog
        // returns 1.0 in any direction.
        assertEquals(0.0F, fog.getBaseColor(away));
        minecraft.level = sift;
        for (Vector3f look : List.of(away, new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 0.6F, 0.8F)))
            assertEquals(1.0F, fog.getBaseColor(look), look.toString());
    }

    @Test
    void theRiftKeepsItsOwnTypeUnlessAPackRunsTheAdaptedBeaconProgram() {
        @SuppressWarnings("unchecked")
        EntityRenderer<RiftEntity, ?> renderer = (EntityRenderer<RiftEntity, ?>) EntityRenderers.PROVIDERS.get(ModEntities.RIFT)
                .create(new EntityRendererProvider.Context());
        RiftEntity rift = ModEntities.RIFT.create(overworld);
        // The expected type is the rift background variant derived from the rift's UUID.
        RenderType expected = RiftRenderTypes.background(RiftBackgrounds.variant(rift.getUUID()));
        assertEquals(List.of(expected), submit(renderer, rift));
        String beacon = "void main() {\n    float lViewPos = length(viewPos);\n    if (color.a < 0.2 * dither) discard;\n}\n";
        // Adapting a beacon-beam program marks the rift as adapted. With no pack in use, the
        // renderer must still submit its own background type.
        assertTrue(SiftShaderpackSky.adaptSource("shaders/gbuffers_beaconbeam.fsh", beacon).contains("siftRiftColor"));
        assertEquals(List.of(expected), submit(renderer, rift), "no pack in use");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<RenderType> submit(EntityRenderer renderer, RiftEntity rift) {
        List<RenderType> types = new ArrayList<>();
        renderer.submit(renderer.createRenderState(rift, 0.0F), new PoseStack(), (poses, type, geometry) -> types.add(type), new CameraRenderState());
        return types;
    }
}
