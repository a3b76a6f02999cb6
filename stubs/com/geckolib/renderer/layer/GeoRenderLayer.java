// Stand-in for GeckoLib's GeoRenderLayer: an extra pass a renderer submits after its own.
package com.geckolib.renderer.layer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;

public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    protected final GeoRenderer<T, O, R> renderer;

    public GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
        this.renderer = renderer;
    }

    protected Identifier getTextureResource(R renderState) { return renderer.getTextureLocation(renderState); }

    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {}
}
