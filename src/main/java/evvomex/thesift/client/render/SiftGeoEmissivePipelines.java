package evvomex.thesift.client.render;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.OitPipelines;
import net.minecraft.resources.Identifier;

/**
 * The game's translucent-entity OIT pipelines rebuilt with GeckoLib's emissive look, for
 * GeckoEmissiveOitMixin.
 */
public final class SiftGeoEmissivePipelines {
    public static final OitPipelines EMISSIVE = new OitPipelines(
            emissive(RenderPipelines.ENTITY_TRANSLUCENT_OIT.accumulate(), "accumulate"),
            emissive(RenderPipelines.ENTITY_TRANSLUCENT_OIT.reveal(), "reveal"));

    private SiftGeoEmissivePipelines() {}

    private static RenderPipeline emissive(RenderPipeline base, String pass) {
        // Each pass keeps its blending, depth and culling; only the lighting changes: full
        // bright, with no damage overlay and no directional shading.
        return RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("the_sift", "pipeline/geo_emissive_oit_" + pass))
                .withColorTargetState(base.colorTargetState())
                .withDepthStencilState(base.depthStencilState())
                .withCull(base.cull())
                .withShaderDefine("EMISSIVE")
                .withShaderDefine("NO_OVERLAY")
                .withShaderDefine("NO_CARDINAL_LIGHTING")
                .build();
    }
}
