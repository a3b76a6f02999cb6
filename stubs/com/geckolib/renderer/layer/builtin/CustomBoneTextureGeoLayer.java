// Stand-in for GeckoLib's CustomBoneTextureGeoLayer: redraws one named bone with its own texture.
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public abstract class CustomBoneTextureGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    protected final String boneName;
    protected final Identifier texture;

    public CustomBoneTextureGeoLayer(GeoRenderer<T, O, R> renderer, String boneName, Identifier texture) {
        super(renderer);
        this.boneName = boneName;
        this.texture = texture;
    }

    public boolean shouldRenderBone(R renderState) { return true; }

    protected void renderBone(RenderPassInfo<R> renderPassInfo, GeoBone bone, SubmitNodeCollector collector) {
        // Ignores bone and resubmits the whole model with this texture; GeckoLib's layer draws
        // only the named bone.
        renderer.submitRenderTasks(renderPassInfo, collector, RenderTypes.entityCutout(texture, false));
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        if (renderPassInfo.willRender() && shouldRenderBone(renderPassInfo.renderState())) renderBone(renderPassInfo, new GeoBone(boneName), collector);
    }
}
