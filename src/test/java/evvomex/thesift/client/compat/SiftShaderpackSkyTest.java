/*
 * Checks how SiftShaderpackSky rewrites shader pack sources and registers Iris uniforms and
 * samplers, and how SodiumIchorQuad maps ichor UVs onto a quad. The pack hooks are called with
 * small local classes that expose only the method signatures being looked for. adapted() first
 * checks that removing any single anchor returns the source instance unchanged, then that the full
 * source gains the expected snippets with balanced braces. The private static flags sourceAdapted,
 * riftAdapted and warned are read and written by reflection. setUp and tearDown reset the pack and
 * restore the level's game time, so every test starts with the flags cleared.
 */
package evvomex.thesift.client.compat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;

import evvomex.thesift.client.render.IchorQuadUv;

import host.SiftHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SiftShaderpackSkyTest {
    /**
     * A minimal deferred1 program containing the three anchors the rewrite needs: the "{ // Sky"
     * comment, the "= 1.0;" assignment and the blank line after the sky block.
     */
    private static final String DEFERRED1 = """
            #version 330 compatibility
            #extension GL_ARB_shader_texture_lod : enable
            uniform sampler2D colortex0;
            void main() {
                if (z0 == 1.0) { // Sky
                    if (isEyeInWater == 0) {
                        color.rgb = GetSky(viewPos);
                    }
                }

                float cloudLinearDepth = 1.0;
                if (z0 > cloudZCheck) {
                    vec3 cloudSkyColor = GetSky(tracePos);
                    color = mix(color, vec4(clouds.rgb, 0.0), clouds.a);
                }
            }
            """;
    /**
     * A fixed sprite shared by the quad classes; getU and getV on it turn ichor UVs into atlas
     * coordinates.
     */
    private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite(null, 0.5F, 0.75F, 0.25F, 0.5F);

    private ClientLevel level;
    /**
     * Saved in setUp so tests that set the level's game time can restore it.
     */
    private long gameTime;

    @BeforeEach
    void setUp() throws Exception {
        SiftHost.start();
        level = Minecraft.getInstance().level;
        gameTime = level.gameTime;
        SiftShaderpackSky.resetPack();
    }

    @AfterEach
    void tearDown() {
        level.gameTime = gameTime;
        SiftShaderpackSky.resetPack();
    }

    /**
     * Opens a private static field of SiftShaderpackSky; callers pass null as the target.
     */
    private static Field field(String name) throws ReflectiveOperationException {
        Field field = SiftShaderpackSky.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static boolean flag(String name) throws ReflectiveOperationException { return field(name).getBoolean(null); }

    private static long count(String text, char c) { return text.chars().filter(ch -> ch == c).count(); }

    /** Each anchor missing leaves the source whole; with all of them the adapted text holds what is expected. */
    private static String adapted(String path, String source, List<String> expected, String... anchors) {
        for (String anchor : anchors) {
            // assertSame demands the very same string instance back, not an equal copy, whenever
            // an anchor is missing.
            String partial = source.replace(anchor, "");
            assertSame(partial, SiftShaderpackSky.adaptSource(path, partial), anchor);
        }
        String adapted = SiftShaderpackSky.adaptSource(path, source);
        expected.forEach(text -> assertTrue(adapted.contains(text), text + " in\n" + adapted));
        // Balanced braces are a cheap check that inserted blocks did not break the structure.
        assertEquals(count(adapted, '{'), count(adapted, '}'), adapted);
        return adapted;
    }

    @Test
    void deferred1ShowsAuthoredSkyAndIchorCloudsOnlyWithEveryAnchor() throws Exception {
        // Each pair breaks one anchor: lowercase "sky", a different depth value, or a lost blank
        // line. Any one of them must return the input and leave sourceAdapted false.
        for (String[] broken : new String[][] {{"{ // Sky", "{ // sky"}, {"= 1.0;", "= 0.5;"}, {"    }\n\n", "    }\n"}}) {
            String partial = DEFERRED1.replace(broken[0], broken[1]);
            assertSame(partial, SiftShaderpackSky.adaptSource("shaders/world1/deferred1.fsh", partial), broken[0]);
            assertFalse(flag("sourceAdapted"));
        }
        String adapted = adapted("shaders/world1/deferred1.fsh", DEFERRED1, List.of(
                "color.rgb = texture(theSiftAuthoredSky, texCoord).rgb;",
                "if (z0 > cloudZCheck && theSiftWeather != 0.0)",
                "if (theSiftWeather >= 0.0) clouds.a *= theSiftWeather;",
                "colorSample *= theSiftIchorCloud(worldXZ);",
                "vec3 theSiftIchorCloud(vec2 worldXZ)"));
        // Feeding the output back returns the same instance, so a second adaptation never
        // double-inserts; the bare file name is enough here.
        assertSame(adapted, SiftShaderpackSky.adaptSource("deferred1.fsh", adapted));
        assertTrue(flag("sourceAdapted"));
        assertFalse(flag("riftAdapted"));
        // The new uniforms go straight after the version and extension lines, before any existing
        // declaration.
        assertTrue(adapted.startsWith("#version 330 compatibility\n#extension GL_ARB_shader_texture_lod : enable\n"
                + "uniform sampler2D theSiftAuthoredSky;\nuniform float theSiftWeather;\n"), adapted);
        // The ichor cloud helper is defined before the first existing uniform, so it comes earlier
        // than main.
        assertTrue(adapted.indexOf("theSiftIchorCloud(vec2") < adapted.indexOf("uniform sampler2D colortex0;"));
        // beginFrame reports false here, as no pack sky is active.
        assertFalse(SiftShaderpackSky.beginFrame());
    }

    @Test
    void cloudsRainCompositeAndFlareAreAdaptedOnlyWithTheirAnchors() throws Exception {
        String clouds = adapted("shaders/world1/gbuffers_clouds.fsh", """
                vec4 color = vec4(vec3(1.0), glColor.a);
                vec4 translucentMult = vec4(mix(vec3(0.666), color.rgb, 0.5), 1.0);
                """, List.of("if (theSiftWeather == 0.0) discard;", "color.rgb *= theSiftIchorCloud(siftWorld.xz);",
                "uniform float theSiftCloudTime;", "vec3 theSiftIchorCloud(vec2 worldXZ)"),
                "vec4(vec3(1.0), glColor.a);", "vec4 translucentMult = vec4(mix(vec3(0.666),");
        String rainSource = """
                vec4 sampleRain = texture(tex, texCoord);
                color = sampleRain;
                if (color.a < 0.1 || isEyeInWater == 3) discard;
                if (color.r + color.g < 1.5) color.a *= rainTexOpacity;
                else color.a *= snowTexOpacity;
                data.b = lmCoord.x;
                color.rgb = sqrt3(color.rgb) * lightColor;
                gl_FragData[0] = color;
                """;
        // Tint is packed as r*16+g and b*16+blockLight into channels /255. For example, r=3 and
        // g=5 give 53, which composite1 later splits back into 3 and 5 with /16 and %16.
        String weather = adapted("shaders/world1/gbuffers_weather.fsh", rainSource, List.of("if (theSiftWeather < 0.0) {\n        vec4 sampleRain = ",
                "color.a < (theSiftWeather >= 0.0 ? 0.005 : 0.1) || isEyeInWater == 3",
                "data.g = float(tint.r * 16 + tint.g) / 255.0;", "data.b = float(tint.b * 16 + blockLight) / 255.0;",
                "color.rgb = max(color.rgb, siftPrecipitationColor * 0.35);"),
                "vec4 sampleRain = ", "color = sampleRain;", "color.a < 0.1 || isEyeInWater == 3",
                "if (color.r + color.g < 1.5) color.a *= rainTexOpacity;", "else color.a *= snowTexOpacity;", "data.b = lmCoord.x;");
        // Without the lighting line the tint packing still happens, but the precipitation colour
        // floor is not added.
        String unlit = adapted("shaders/world1/gbuffers_weather.fsh", rainSource.replace("color.rgb = sqrt3(color.rgb) * lightColor;\n", ""),
                List.of("data.b = float(tint.b * 16 + blockLight) / 255.0;"));
        assertFalse(unlit.contains("siftPrecipitationColor"), unlit);
        String composite1 = """
                float blocklight = rainData.b;
                vec3 rainMix = vec3(rainData.a);
                rainColor += lightFog * (1.0 + 4.0 * rainData.g) + color.rgb * rainData.g * 0.25;
                """;
        String rain = adapted("composite1.fsh", composite1, List.of("blocklight = float(siftPacked.y % 16) / 15.0;",
                "vec3 siftTint = vec3(siftPacked.x / 16, siftPacked.x % 16, siftPacked.y / 16) / 15.0;",
                "rainColor = siftTint * max(vec3(0.35), siftLight);",
                "if (theSiftWeather >= 0.0) rainColor += lightFog;\n                else rainColor += lightFog * (1.0"),
                "float blocklight = rainData.b;", "vec3 rainMix = vec3(rainData.a);",
                "rainColor += lightFog * (1.0 + 4.0 * rainData.g) + color.rgb * rainData.g * 0.25;");
        // The composite1 rewrite is tied to that file name; the same text under composite2 returns
        // untouched.
        assertSame(composite1, SiftShaderpackSky.adaptSource("shaders/world1/composite2.fsh", composite1));
        String composite5 = adapted("shaders/composite5.fsh", "void main() {\n    DoLensFlare(color, viewPos.xyz, dither);\n}\n",
                List.of("    if (theSiftWeather < 0.0) DoLensFlare(color, viewPos.xyz, dither);"),
                "DoLensFlare(color, viewPos.xyz, dither);");
        // A source without a #version line gets the uniform prepended after a leading newline.
        assertTrue(composite5.startsWith("\nuniform float theSiftWeather;\nvoid main()"), composite5);
        for (String adapted : List.of(clouds, weather, rain, composite5)) {
            assertSame(adapted, SiftShaderpackSky.adaptSource("composite5.fsh", adapted));
        }
        // Only the deferred1 rewrite sets sourceAdapted, and none of these set riftAdapted.
        assertFalse(flag("sourceAdapted"));
        assertFalse(flag("riftAdapted"));
    }

    @Test
    void riftSurfaceIsDrawnInBeaconBeamAndNewPackIsAdaptedAfresh() throws Exception {
        String include;
        // The rift surface include is read from the mod's own resources; the adapted beam must
        // start with its exact text.
        try (InputStream in = SiftShaderpackSky.class.getResourceAsStream("/assets/the_sift/shaders/include/rift_surface.glsl")) {
            include = new String(in.readAllBytes(), UTF_8);
        }
        String beam = adapted("shaders/world1/gbuffers_beaconbeam.fsh", """
                #version 120
                void main() {
                    float lViewPos = length(viewPos);
                    if (color.a < 0.2 * dither) discard;
                }
                """, List.of("if (all(lessThan(abs(glColor.gb - vec2(31.0, 206.0) / 255.0), vec2(0.001)))) {",
                "color = siftRiftColor(tex, texCoord, glColor, viewPos, theSiftCloudTime / 95.0);",
                "} else {\nfloat lViewPos", "if (color.a < 0.2 * dither) discard;\n    }"),
                "float lViewPos = length(viewPos);", "if (color.a < 0.2 * dither) discard;");
        assertTrue(beam.startsWith("#version 120\nuniform float theSiftCloudTime;\n" + include), beam);
        assertSame(beam, SiftShaderpackSky.adaptSource("gbuffers_beaconbeam.fsh", beam));
        assertTrue(flag("riftAdapted"));
        // Adapting the beam sets riftAdapted, but usesRiftProgram stays false with no pack
        // running.
        assertFalse(SiftShaderpackSky.usesRiftProgram());

        SiftShaderpackSky.adaptSource("deferred1.fsh", DEFERRED1);
        assertTrue(flag("sourceAdapted"));
        // resetPack clears both flags, so a newly loaded pack is adapted from scratch.
        SiftShaderpackSky.resetPack();
        assertFalse(flag("sourceAdapted"));
        assertFalse(flag("riftAdapted"));
    }

    @Test
    void adaptSourcesPassesThroughWithoutIrisAndWarnsOnce() throws Exception {
        boolean warned = flag("warned");
        // warned is forced to false so the warning can appear; it and System.err are restored in
        // finally whatever happens.
        field("warned").setBoolean(null, false);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Function<String, String> sources = path -> DEFERRED1;
        try {
            System.setErr(new PrintStream(log, true, UTF_8));
            // Without Iris the same function comes back both times, unwrapped.
            assertSame(sources, SiftShaderpackSky.adaptSources(sources));
            assertSame(sources, SiftShaderpackSky.adaptSources(sources));
        } finally {
            System.setErr(err);
            field("warned").setBoolean(null, warned);
        }
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts
        // occurrences; the warning must appear exactly once over the two calls.
        assertEquals(1, log.toString(UTF_8).split("Could not register The Sift's shader pack sky inputs", -1).length - 1, log.toString(UTF_8));
        assertFalse(flag("sourceAdapted"));
    }

    /**
     * A uniform registry with Iris-like method shapes. The IntSupplier overload throws, so the
     * hook must choose the DoubleSupplier one; only per-frame uniforms are recorded.
     */
    public static final class Uniforms {
        public enum UniformUpdateFrequency { ONCE, PER_TICK, PER_FRAME }

        final Map<String, DoubleSupplier> perFrame = new HashMap<>();

        public Uniforms uniform1f(UniformUpdateFrequency frequency, String name, IntSupplier value) { throw new IllegalStateException(); }

        public Uniforms uniform1f(UniformUpdateFrequency frequency, String name, DoubleSupplier value) {
            if (frequency == UniformUpdateFrequency.PER_FRAME) perFrame.put(name, value);
            return this;
        }
    }

    @Test
    void uniformsFeedWeatherAndCloudTimeEachFrame() {
        Uniforms uniforms = new Uniforms();
        SiftShaderpackSky.addIrisUniforms(uniforms);
        assertEquals(Set.of("theSiftWeather", "theSiftCloudTime"), uniforms.perFrame.keySet());
        assertFalse(SiftShaderpackSky.beginFrame());
        // Weather reads -1 here, the value the rewritten shaders treat as the untouched vanilla
        // path.
        assertEquals(-1.0, uniforms.perFrame.get("theSiftWeather").getAsDouble());
        assertEquals(0, SiftShaderpackSky.skyTexture());
        level.gameTime = 12_000;
        // Cloud time is 95 times the fraction of the 24000-tick day: 12000 gives 47.5, and 30000
        // wraps to 6000, a quarter, giving 23.75.
        assertEquals(47.5, uniforms.perFrame.get("theSiftCloudTime").getAsDouble(), 1e-9);
        level.gameTime = 30_000;
        assertEquals(23.75, uniforms.perFrame.get("theSiftCloudTime").getAsDouble(), 1e-9);
        // An object without the expected methods is ignored rather than raising.
        assertDoesNotThrow(() -> SiftShaderpackSky.addIrisUniforms(new Object()));
    }

    public static final class GlSampler {}

    public static class Samplers {
        boolean declared = true;
        final List<Object> added = new ArrayList<>();

        /**
         * Reports the authored sky sampler only while declared is true and only under that exact
         * name.
         */
        public boolean hasSampler(String name) { return declared && name.equals("theSiftAuthoredSky"); }
    }

    public static final class TwoArgSamplers extends Samplers {
        public boolean addDynamicSampler(IntSupplier texture, String... names) {
            return added.add(texture.getAsInt()) && added.addAll(List.of(names));
        }
    }

    public static final class GlSamplers extends Samplers {
        /**
         * The overload taking a notifier throws, so the hook must pick the one with a GlSampler;
         * the test sees null passed for it.
         */
        public boolean addDynamicSampler(IntSupplier texture, Object notifier, String... names) { throw new IllegalStateException(); }

        public boolean addDynamicSampler(IntSupplier texture, GlSampler sampler, String... names) {
            return added.add(texture.getAsInt()) && added.add(sampler) && added.addAll(List.of(names));
        }
    }

    @Test
    void authoredSkySamplerIsAddedOnlyWhereDeclaredInEitherShape() {
        Samplers undeclared = new TwoArgSamplers();
        undeclared.declared = false;
        SiftShaderpackSky.addIrisSampler(undeclared);
        assertEquals(List.of(), undeclared.added);

        Samplers twoArgs = new TwoArgSamplers();
        SiftShaderpackSky.addIrisSampler(twoArgs);
        // The texture id is 0 because no sky texture exists in this test.
        assertEquals(List.of(0, "theSiftAuthoredSky"), twoArgs.added);
        Samplers glSampler = new GlSamplers();
        SiftShaderpackSky.addIrisSampler(glSampler);
        assertEquals(Arrays.asList(0, null, "theSiftAuthoredSky"), glSampler.added);
    }

    public static class HalfQuad {
        /**
         * The corners lie on the top face at y = 1. HalfQuad has no setTexV, so mapping it must
         * leave every U at 0.
         */
        final float[][] corners = {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
        final float[] u = new float[4];
        final float[] v = new float[4];

        public float getX(int i) { return corners[i][0]; }
        public float getY(int i) { return corners[i][1]; }
        public float getZ(int i) { return corners[i][2]; }
        public TextureAtlasSprite getSprite() { return SPRITE; }
        public void setTexU(int i, float value) { u[i] = value; }
    }

    public static final class Quad extends HalfQuad {
        public void setTexV(int i, float value) { v[i] = value; }
    }

    @Test
    void sodiumIchorQuadTakesIchorUvsAndOtherQuadsAreLeftAlone() {
        BlockPos pos = new BlockPos(3, 64, -2);
        Quad quad = new Quad();
        // Expected UVs come from IchorQuadUv for the same block, fed each corner and then mapped
        // through the sprite; corner 2 lands at U 0.5625.
        SodiumIchorQuad.map(quad, pos);
        IchorQuadUv uv = new IchorQuadUv(3, 64, -2);
        float[] u = new float[4], v = new float[4];
        for (int i = 0; i < 4; i++) uv.blockVertex(i, quad.getX(i), quad.getY(i), quad.getZ(i));
        for (int i = 0; i < 4; i++) {
            u[i] = SPRITE.getU(uv.u(i));
            v[i] = SPRITE.getV(uv.v(i));
        }
        assertArrayEquals(u, quad.u);
        assertArrayEquals(v, quad.v);
        assertEquals(0.5625F, quad.u[2]);

        HalfQuad half = new HalfQuad();
        SodiumIchorQuad.map(half, pos);
        assertArrayEquals(new float[4], half.u);
    }
}
