// Stand-in for GeckoLib's AutoGlowingGeoLayer: redraws the model full-bright with an emissive texture.
package com.geckolib.renderer.layer.builtin;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class AutoGlowingGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    public AutoGlowingGeoLayer(GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        // Draws with the renderer's own texture, as getTextureResource is not overridden;
        // GeckoLib's layer uses the texture's _glowmask counterpart.
        if (renderPassInfo.willRender()) renderer.submitRenderTasks(renderPassInfo, collector, EmissiveRenderType.getRenderType(getTextureResource(renderPassInfo.renderState())));
    }

    public static final class EmissiveRenderType {
        private static final RenderPipeline PIPELINE = RenderPipeline.builder(new RenderPipeline.Snippet("entity_translucent_emissive"))
                .withLocation(Identifier.fromNamespaceAndPath("geckolib", "pipeline/entity_translucent_emissive")).withCull(false).build();
        private static final Map<Identifier, RenderType> TYPES = new HashMap<>();

        private EmissiveRenderType() {}

        public static RenderType getRenderType(Identifier texture) { return TYPES.computeIfAbsent(texture, EmissiveRenderType::buildNewInstance); }

        private static RenderType buildNewInstance(Identifier texture) {
            return RenderType.create("geckolib_emissive", RenderSetup.builder(PIPELINE).withTexture("Sampler0", texture).createRenderSetup());
        }
    }
}
