/*
 * Rewrites Iris shader pack GLSL sources as text so The Sift's authored sky, Ichor-tinted clouds,
 * tinted precipitation and rift beams take over from the pack's output, and registers the uniforms
 * and sampler those rewrites read. adaptSources wraps the pack's source lookup and hands each
 * program to adaptSource, which picks a rewrite by file name and injects code only where known
 * anchor lines are found. Successful rewrites set static flags that beginFrame and usesRiftProgram
 * read later. Each frame, beginFrame decides whether the sky texture and a non-negative
 * theSiftWeather are exposed; a negative theSiftWeather sends every injected branch back to the
 * pack's own path.
 */
package evvomex.thesift.client.compat;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvomex.thesift.TheSiftMod;
import evvomex.thesift.client.render.SiftShaderSkyRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** Feeds The Sift's authored sky into compatible Iris shader packs. */
public final class SiftShaderpackSky {
    private static final String SAMPLER = "theSiftAuthoredSky";
    private static final String WEATHER = "theSiftWeather";
    private static final String TIME = "theSiftCloudTime";
    private static final String WEATHER_INPUT = "uniform float theSiftWeather;\n";
    /**
     * Blends four fixed colours by sums of sine waves of world XZ and theSiftCloudTime, so the
     * colour bands drift as the time advances; the result multiplies the cloud colour.
     */
    private static final String CLOUD_COLOR = """
            uniform float theSiftCloudTime;

            vec3 theSiftIchorCloud(vec2 worldXZ) {
                float t = theSiftCloudTime;
                float broad = sin(dot(worldXZ, vec2(0.021, 0.014)) + t * 0.31)
                            + sin(dot(worldXZ, vec2(-0.013, 0.026)) - t * 0.23)
                            + sin(dot(worldXZ, vec2(0.033, -0.019)) + t * 0.17);
                float detail = sin(dot(worldXZ, vec2(0.049, 0.037)) - t * 0.41)
                             + sin(dot(worldXZ, vec2(-0.041, 0.052)) + t * 0.34);
                float pink = smoothstep(-0.48, 0.56, broad / 3.0 + detail * 0.10);
                float gold = smoothstep(0.57, 0.94,
                        sin(dot(worldXZ, vec2(0.017, -0.029)) + t * 0.19) * 0.72
                      + sin(dot(worldXZ, vec2(0.036, 0.011)) - t * 0.27) * 0.28);
                float mint = smoothstep(0.58, 0.96,
                        sin(dot(worldXZ, vec2(-0.024, -0.018)) + t * 0.22));
                vec3 color = mix(vec3(0.03, 0.93, 1.00), vec3(1.00, 0.08, 0.82), pink);
                color = mix(color, vec3(1.00, 0.58, 0.06), gold * 0.76);
                return mix(color, vec3(0.28, 1.00, 0.70), mint * (1.0 - gold) * 0.62);
            }
            """;

    /**
     * Set by skyTexture once it hands out a non-zero texture and cleared by beginFrame, so it
     * tells whether the authored sky was sampled this frame.
     */
    private static boolean skyUsed;
    /**
     * True only for a frame in which deferred1 was rewritten and restoreSky held; skyTexture and
     * weather return their off values otherwise.
     */
    private static boolean frameActive;
    /**
     * Written while sources are adapted and read every frame; volatile makes a write on one thread
     * visible to reads on another, and resetPack clears both flags.
     */
    private static volatile boolean sourceAdapted;
    private static volatile boolean riftAdapted;
    private static boolean warned;

    private SiftShaderpackSky() {
    }

    public static void resetPack() {
        sourceAdapted = false;
        riftAdapted = false;
    }

    /**
     * Also requires a shader pack to be in use, so the flag counts only while packs are on.
     */
    public static boolean usesRiftProgram() {
        return riftAdapted && SiftShaderCompat.isShaderPackInUse();
    }

    public static boolean beginFrame() {
        skyUsed = false;
        // restoreSky is only consulted when deferred1 was rewritten, since otherwise the pack
        // declares no authored-sky sampler to feed.
        frameActive = sourceAdapted && SiftSkyShaderCompat.restoreSky();
        return frameActive;
    }

    public static boolean skyUsed() {
        return skyUsed;
    }

    /** Only current authored pixels may displace a pack's procedural sky. */
    public static int skyTexture() {
        // 0 means no texture, which keeps the injected branches off outside an active frame.
        if (!frameActive) {
            return 0;
        }
        int texture = SiftShaderSkyRenderer.textureId();
        skyUsed |= texture != 0;
        return texture;
    }

    public static double weather() {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        // -1.0 is the off value the injected GLSL tests with theSiftWeather < 0.0; otherwise the
        // interpolated rain level is returned, and at exactly 0 both cloud rewrites hide clouds
        // entirely.
        return frameActive && level != null && SiftShaderSkyRenderer.textureId() != 0
                ? level.getRainLevel(client.getDeltaTracker().getGameTimeDeltaPartialTick(false))
                : -1.0;
    }

    /** Animation time wraps every Minecraft day so the value stays small. */
    public static double cloudTime() {
        ClientLevel level = Minecraft.getInstance().level;
        // The multiplier maps a 24000-tick day onto 0 up to 95: tick 12000 gives 47.5, and the
        // rift shader divides by 95.0 for a 0 to 1 phase.
        return level == null ? 0.0 : Math.floorMod(level.getGameTime(), 24_000L) * 0.003958333333333334;
    }

    /** Wraps Iris' shader source lookup reflectively so each program can be adapted. */
    public static <T> Function<T, String> adaptSources(Function<T, String> sources) {
        try {
            // Iris' path class is looked up by name at runtime, so if it is absent only a warning
            // is logged and the unwrapped lookup is returned.
            Class<?> pathType = Class.forName("net.irisshaders.iris.shaderpack.include.AbsolutePackPath");
            Method getPath = pathType.getMethod("getPathString");
            return path -> {
                String source = sources.apply(path);
                if (source == null) {
                    return null;
                }
                try {
                    return adaptSource((String) getPath.invoke(path), source);
                } catch (ReflectiveOperationException reflectionException) {
                    // A failed path read logs once and leaves that one program unadapted.
                    warn(reflectionException);
                    return source;
                }
            };
        } catch (ReflectiveOperationException exception) {
            warn(exception);
            return sources;
        }
    }

    public static String adaptSource(String path, String source) {
        // A source already declaring theSiftWeather, or the rift colour, has been adapted, so it is
        // not injected twice.
        if (source == null || source.contains(WEATHER) || source.contains("siftRiftColor")) {
            return source;
        }
        // Only the name after the last '/' selects a rewrite; with no '/', lastIndexOf gives -1
        // and the whole path is used.
        String program = path.substring(path.lastIndexOf('/') + 1);
        if (program.equals("gbuffers_beaconbeam.fsh")) {
            return adaptRift(source);
        }
        if (program.equals("gbuffers_clouds.fsh")) {
            return adaptBlockClouds(source);
        }
        if (program.equals("gbuffers_weather.fsh")) {
            return adaptPrecipitation(source);
        }
        if (program.equals("composite1.fsh")) {
            return adaptPrecipitationComposite(source);
        }
        if (program.equals("composite5.fsh")) {
            // If the lens-flare call is absent, control falls through to the deferred1 check,
            // which returns the source unchanged.
            String flare = "DoLensFlare(color, viewPos.xyz, dither);";
            if (source.contains(flare)) {
                return declare(source.replace(flare, "if (theSiftWeather < 0.0) " + flare), WEATHER_INPUT);
            }
        }
        if (!program.equals("deferred1.fsh")) {
            return source;
        }

        String sky = "{ // Sky";
        String cloudGate = "if (z0 > cloudZCheck)";
        String cloudComposite = "color = mix(color, vec4(clouds.rgb, 0.0), clouds.a);";
        // Any missing anchor leaves deferred1 untouched and sourceAdapted false, so beginFrame
        // never activates the sky.
        if (!source.contains(sky) || !source.contains("float cloudLinearDepth = 1.0;")) {
            return source;
        }
        // The closing braces before cloudLinearDepth mark the end of the pack's sky block; an
        // extra brace is added there to close the injected else.
        String endSky = "        }\n    }\n\n    float cloudLinearDepth";
        if (!source.contains(endSky)) {
            return source;
        }
        // The pack's sky code becomes the else branch, so with theSiftWeather >= 0 the authored
        // texture fills the sky at full fade; clouds are skipped at weather 0 and their alpha is
        // scaled by it, so 0.5 halves it.
        String adapted = source
                .replace(sky, sky
                        + "\n            if (theSiftWeather >= 0.0) {\n"
                        + "                color.rgb = texture(theSiftAuthoredSky, texCoord).rgb;\n"
                        + "                skyFade = 1.0;\n"
                        + "            } else {\n")
                .replace(endSky, "            }\n" + endSky)
                .replace(cloudGate, "if (z0 > cloudZCheck && theSiftWeather != 0.0)")
                .replace(cloudComposite,
                        "if (theSiftWeather >= 0.0) clouds.a *= theSiftWeather;\n            " + cloudComposite);
        String cloudSky = "vec3 cloudSkyColor = GetSky(";
        // When weather is above 0, volatile-cloud samples are tinted at their world XZ, rebuilt
        // from the trace position relative to the camera plus the camera's world position.
        adapted = adapted.replace(cloudSky, """
                if (theSiftWeather > 0.0) {
                    vec2 worldXZ = tracePos.xz - cameraPos.xz + cameraPosition.xz;
                    colorSample *= theSiftIchorCloud(worldXZ);
                }
                """ + cloudSky);
        // Reached only after every anchor matched, which lets beginFrame start exposing the sky.
        sourceAdapted = true;
        return declare(adapted, """
                uniform sampler2D theSiftAuthoredSky;
                uniform float theSiftWeather;
                uniform float theSiftCloudTime;

                vec3 theSiftIchorCloud(vec2 worldXZ) {
                    float t = theSiftCloudTime;
                    float broad = sin(dot(worldXZ, vec2(0.021, 0.014)) + t * 0.31)
                                + sin(dot(worldXZ, vec2(-0.013, 0.026)) - t * 0.23)
                                + sin(dot(worldXZ, vec2(0.033, -0.019)) + t * 0.17);
                    float detail = sin(dot(worldXZ, vec2(0.049, 0.037)) - t * 0.41)
                                 + sin(dot(worldXZ, vec2(-0.041, 0.052)) + t * 0.34);
                    float pink = smoothstep(-0.48, 0.56, broad / 3.0 + detail * 0.10);
                    float gold = smoothstep(0.57, 0.94,
                            sin(dot(worldXZ, vec2(0.017, -0.029)) + t * 0.19) * 0.72
                          + sin(dot(worldXZ, vec2(0.036, 0.011)) - t * 0.27) * 0.28);
                    float mint = smoothstep(0.58, 0.96,
                            sin(dot(worldXZ, vec2(-0.024, -0.018)) + t * 0.22));
                    vec3 color = mix(vec3(0.03, 0.93, 1.00), vec3(1.00, 0.08, 0.82), pink);
                    color = mix(color, vec3(1.00, 0.58, 0.06), gold * 0.76);
                    return mix(color, vec3(0.28, 1.00, 0.70), mint * (1.0 - gold) * 0.62);
                }
                """);
    }

    /** Draws the rift surface in the pack's beacon-beam program, keeping the pack's path for other beams. */
    private static String adaptRift(String source) {
        String lighting = "float lViewPos = length(viewPos);";
        String alphaTest = "if (color.a < 0.2 * dither) discard;";
        // The two anchors bracket the pack's lighting and alpha test, which become the else branch
        // for non-rift beams.
        if (!source.contains(lighting) || !source.contains(alphaTest)) {
            return source;
        }
        try (InputStream shader = SiftShaderpackSky.class.getResourceAsStream(
                "/assets/the_sift/shaders/include/rift_surface.glsl")) {
            // Without the bundled include siftRiftColor would be undefined, so the pack's beam
            // shader is kept as is.
            if (shader == null) {
                return source;
            }
            String rift = new String(shader.readAllBytes(), StandardCharsets.UTF_8);
            // Fragments whose vertex green and blue equal 31/255 and 206/255 within 0.001 take the
            // rift path; red above 0.85 scales colour by 1.65 and alpha by 1.25, otherwise colour
            // by 1.40.
            String adapted = source.replace(lighting, """
                    if (all(lessThan(abs(glColor.gb - vec2(31.0, 206.0) / 255.0), vec2(0.001)))) {
                        color = siftRiftColor(tex, texCoord, glColor, viewPos, theSiftCloudTime / 95.0);
                        // Feed the pack's bloom from the emissive core and feathered halo.
                        color.rgb *= glColor.r > 0.85 ? 1.65 : 1.40;
                        if (glColor.r > 0.85) color.a *= 1.25;
                    } else {
                    """ + lighting).replace(alphaTest, alphaTest + "\n    }");
            riftAdapted = true;
            // The time uniform is declared before the include because the injected call reads
            // theSiftCloudTime.
            return declare(adapted, "uniform float " + TIME + ";\n" + rift);
        } catch (IOException exception) {
            warn(exception);
            return source;
        }
    }

    /** Tints block clouds with Ichor colours while Sift weather is active. */
    private static String adaptBlockClouds(String source) {
        String sample = "vec4(vec3(1.0), glColor.a);";
        String shade = "vec4 translucentMult = vec4(mix(vec3(0.666),";
        // Both anchors must match, though only the shading line is rewritten.
        if (!source.contains(sample) || !source.contains(shade)) {
            return source;
        }
        // World XZ is rebuilt from the fragment's screen position with the pack's ScreenToView and
        // ViewToPlayer; clouds are discarded outright while weather is 0.
        String adapted = source.replace(shade, """
                if (theSiftWeather >= 0.0) {
                    if (theSiftWeather == 0.0) discard;
                    vec3 siftScreen = vec3(gl_FragCoord.xy / vec2(viewWidth, viewHeight), gl_FragCoord.z);
                    vec3 siftWorld = ViewToPlayer(ScreenToView(siftScreen)) + cameraPosition;
                    color.rgb *= theSiftIchorCloud(siftWorld.xz);
                }
                """ + shade);
        return declare(adapted, WEATHER_INPUT + CLOUD_COLOR);
    }

    /** Packs the precipitation tint and block light into the rain data for the composite pass. */
    private static String adaptPrecipitation(String source) {
        String sample = "vec4 sampleRain = ";
        String sampled = "color = sampleRain;";
        String cutoff = "color.a < 0.1 || isEyeInWater == 3";
        String opacity = "if (color.r + color.g < 1.5) color.a *= rainTexOpacity;";
        String snow = "else color.a *= snowTexOpacity;";
        String light = "data.b = lmCoord.x;";
        String output = "gl_FragData[0] = color;";
        // Each brace opened before the sample and the opacity is closed after the line that
        // follows it, so those lines are anchors too.
        if (!source.contains(sample) || !source.contains(sampled) || !source.contains(cutoff)
                || !source.contains(opacity) || !source.contains(snow) || !source.contains(light)) {
            return source;
        }
        // In Sift weather the pack's rain sample and opacity scaling are skipped, the alpha cutoff
        // drops from 0.1 to 0.005, and tint and block light are packed four bits each into data.g
        // and data.b: tint (1.0, 0.4, 0.2) with block light 1.0 gives (15, 6, 3) and 15, so data.g
        // = 246/255 and data.b = 63/255.
        String adapted = source
                .replace(sample, "if (theSiftWeather < 0.0) {\n        " + sample)
                .replace(sampled, sampled + "\n        }")
                .replace(cutoff, "color.a < (theSiftWeather >= 0.0 ? 0.005 : 0.1) || isEyeInWater == 3")
                .replace(opacity, "if (theSiftWeather < 0.0) {\n        " + opacity)
                .replace(snow, snow + "\n    }")
                .replace(light, light + """

                        if (theSiftWeather >= 0.0) {
                            ivec3 tint = ivec3(round(clamp(color.rgb, 0.0, 1.0) * 15.0));
                            int blockLight = int(round(clamp(lmCoord.x, 0.0, 1.0) * 15.0));
                            data.g = float(tint.r * 16 + tint.g) / 255.0;
                            data.b = float(tint.b * 16 + blockLight) / 255.0;
                        }
                        """);
        // Optional anchor; without it the rest of the rewrite still applies.
        String directLight = "color.rgb = sqrt3(color.rgb) * ";
        // Keeps the unlit tint so the lit result never falls below 35% of it, where the pack
        // lights it.
        if (source.contains(directLight)) adapted = adapted
                .replace(directLight, "vec3 siftPrecipitationColor = color.rgb;\n        " + directLight)
                .replace(output, "if (theSiftWeather >= 0.0) " +
                        "color.rgb = max(color.rgb, siftPrecipitationColor * 0.35);\n        " + output);
        return declare(adapted, WEATHER_INPUT);
    }

    /** Unpacks the precipitation tint and block light to colour and light the rain. */
    private static String adaptPrecipitationComposite(String source) {
        String light = "float blocklight = rainData.b;";
        String color = "vec3 rainMix = vec3(rainData.a);";
        String fog = "rainColor += lightFog * (1.0 + 4.0 * rainData.g) + color.rgb * rainData.g * 0.25;";
        if (!source.contains(light) || !source.contains(color) || !source.contains(fog)) {
            return source;
        }
        // Reverses the packing: 246 and 63 give tint (15, 6, 3)/15 and block light 63 % 16 = 15,
        // i.e. 1.0; rain is lit by block and ambient light but never below 35% of the tint, and
        // the pack's fog term is replaced because rainData.g no longer holds the pack's value.
        String adapted = source.replace(light, light + """

                ivec2 siftPacked = ivec2(round(rainData.gb * 255.0));
                if (theSiftWeather >= 0.0) blocklight = float(siftPacked.y % 16) / 15.0;
                """).replace(color, """
                if (theSiftWeather >= 0.0) {
                    vec3 siftTint = vec3(siftPacked.x / 16, siftPacked.x % 16, siftPacked.y / 16) / 15.0;
                    vec3 siftLight = blocklightCol * 2.0 * blocklight + (ambientColor + 0.2 * lightColor) * (0.6 + 0.3 * sunFactor);
                    rainColor = siftTint * max(vec3(0.35), siftLight);
                }
                """ + color).replace(fog, "if (theSiftWeather >= 0.0) rainColor += lightFog;\n                else " + fog);
        return declare(adapted, WEATHER_INPUT);
    }

    private static String declare(String source, String declarations) {
        // Declarations go after the last #version or #extension line, since GLSL requires those
        // directives before other code; with none found, line stays 0 and the declarations are
        // prepended.
        Matcher directives = Pattern.compile("(?m)^\\s*#(?:version|extension) [^\\r\\n]+").matcher(source);
        int line = 0;
        while (directives.find()) {
            line = directives.end();
        }
        return source.substring(0, line) + "\n" + declarations + source.substring(line);
    }

    /** Registers the weather and cloud-time uniforms reflectively on an Iris uniform builder. */
    public static void addIrisUniforms(Object builder) {
        try {
            // Takes the first public uniform1f overload whose third parameter is a DoubleSupplier,
            // then its first parameter's PER_FRAME enum constant, and registers both suppliers
            // with it.
            Method uniform = Arrays.stream(builder.getClass().getMethods())
                    .filter(method -> method.getName().equals("uniform1f"))
                    .filter(method -> method.getParameterTypes()[2] == DoubleSupplier.class)
                    .findFirst().orElseThrow();
            Object perFrame = Arrays.stream(uniform.getParameterTypes()[0].getEnumConstants())
                    .filter(value -> value.toString().equals("PER_FRAME")).findFirst().orElseThrow();
            uniform.invoke(builder, perFrame, WEATHER, (DoubleSupplier) SiftShaderpackSky::weather);
            uniform.invoke(builder, perFrame, TIME, (DoubleSupplier) SiftShaderpackSky::cloudTime);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warn(exception);
        }
    }

    public static void addIrisSampler(Object builder) {
        try {
            Class<?> type = builder.getClass();
            if (!(Boolean) type.getMethod("hasSampler", String.class).invoke(builder, SAMPLER)) {
                return;
            }
            // Accepts the two-parameter addDynamicSampler or the three-parameter one with a
            // GlSampler in the middle; the match's parameter count decides the call below, with
            // null for the GlSampler.
            Method sampler = Arrays.stream(type.getMethods())
                    .filter(method -> method.getName().equals("addDynamicSampler"))
                    .filter(method -> method.getParameterTypes()[0] == IntSupplier.class)
                    .filter(method -> method.getParameterCount() == 2 || method.getParameterCount() == 3)
                    .filter(method -> method.getParameterCount() == 2
                            || method.getParameterTypes()[1].getSimpleName().equals("GlSampler"))
                    .findFirst().orElseThrow();
            IntSupplier texture = SiftShaderpackSky::skyTexture;
            String[] names = {SAMPLER};
            if (sampler.getParameterCount() == 2) {
                sampler.invoke(builder, texture, names);
            } else {
                sampler.invoke(builder, texture, null, names);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            warn(exception);
        }
    }

    private static void warn(Exception exception) {
        if (warned) {
            return;
        }
        // Only the first failure is logged with its stack trace; later ones are dropped.
        warned = true;
        TheSiftMod.LOGGER.warn("Could not register The Sift's shader pack sky inputs.", exception);
    }
}
