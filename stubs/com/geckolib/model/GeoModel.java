// Stand-in for GeckoLib's GeoModel: where a model, its texture and animations are, and how long each animation is, in seconds.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.RawAnimation;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

public abstract class GeoModel<T extends GeoAnimatable> {
    public Identifier getModelResource(GeoRenderState renderState) { return null; }
    public Identifier getTextureResource(GeoRenderState renderState) { return null; }
    public Identifier getAnimationResource(T animatable) { return null; }

    /** Animation files are not read here, so every animation is over at once unless a model says otherwise. */
    public double animationLength(RawAnimation animation) { return 0.0; }
}
