// Stand-in for GeckoLib's GeoRenderer: what layers ask of the renderer they belong to.
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    GeoModel<T> getGeoModel();

    default Identifier getTextureLocation(R renderState) { return getGeoModel().getTextureResource(renderState); }

    void submitRenderTasks(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector, RenderType renderType);
}
