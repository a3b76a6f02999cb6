/*
 * Builds two cull-free pipelines from the beacon-beam snippet, one at the rift's own shader
 * location and one for a shader pack's adapted beacon program. It creates one RenderType per
 * background variant for each pipeline up front. Lookups wrap any int into range, and other code
 * can tell either pipeline apart by identity.
 */
package evvomex.thesift.client.render;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import evvomex.thesift.world.RiftBackgrounds;

/** Render types for rifts, one per background variant, all on the rift's own pipeline. */
public final class RiftRenderTypes {
    private static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.BEACON_BEAM_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("the_sift", "pipeline/rift"))
            .withCull(false)
            .build();
    /** The beacon-beam look an adapted shader pack draws the rift surface through. */
    private static final RenderPipeline BEACON_PIPELINE = RenderPipeline.builder(RenderPipelines.BEACON_BEAM_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("the_sift", "pipeline/rift_beacon_beam"))
            .withCull(false)
            .build();
    /**
     * Both arrays are filled in the static block, so a lookup never returns null.
     */
    private static final RenderType[] BACKGROUNDS = new RenderType[RiftBackgrounds.VARIANT_COUNT];
    private static final RenderType[] BEACON_BACKGROUNDS = new RenderType[RiftBackgrounds.VARIANT_COUNT];

    static {
        for (int variant = 0; variant < BACKGROUNDS.length; variant++) {
            // Variant n uses background_n.png, and both render types for that variant share the
            // one texture.
            Identifier texture = Identifier.fromNamespaceAndPath("the_sift", "textures/entity/rift/background_" + variant + ".png");
            BACKGROUNDS[variant] = RenderType.create("the_sift_rift_" + variant, RenderSetup.builder(PIPELINE)
                    .withTexture("Sampler0", texture).createRenderSetup());
            BEACON_BACKGROUNDS[variant] = RenderType.create("the_sift_rift_beacon_beam_" + variant, RenderSetup.builder(BEACON_PIPELINE)
                    .withTexture("Sampler0", texture).createRenderSetup());
        }
    }

    private RiftRenderTypes() {}

    public static RenderType background(int variant) {
        // floorMod wraps negative and oversized ids: with four variants, -1 gives 3 and 5 gives 1.
        return BACKGROUNDS[Math.floorMod(variant, BACKGROUNDS.length)];
    }

    /** The rift's beacon-beam type, for a shader pack whose beacon program was adapted to the rift surface. */
    public static RenderType beaconBeam(int variant) {
        return BEACON_BACKGROUNDS[Math.floorMod(variant, BEACON_BACKGROUNDS.length)];
    }

    public static boolean isRiftPipeline(RenderPipeline pipeline) {
        // This matches by reference, so only these two instances count.
        return pipeline == PIPELINE || pipeline == BEACON_PIPELINE;
    }
}
