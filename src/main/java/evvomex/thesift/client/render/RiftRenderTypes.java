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
    private static final RenderType[] BACKGROUNDS = new RenderType[RiftBackgrounds.VARIANT_COUNT];

    static {
        for (int variant = 0; variant < BACKGROUNDS.length; variant++) {
            BACKGROUNDS[variant] = RenderType.create("the_sift_rift_" + variant, RenderSetup.builder(PIPELINE)
                    .withTexture("Sampler0", Identifier.fromNamespaceAndPath("the_sift", "textures/entity/rift/background_" + variant + ".png"))
                    .createRenderSetup());
        }
    }

    private RiftRenderTypes() {}

    public static RenderType background(int variant) {
        return BACKGROUNDS[Math.floorMod(variant, BACKGROUNDS.length)];
    }

    public static boolean isRiftPipeline(RenderPipeline pipeline) {
        return pipeline == PIPELINE;
    }
}
