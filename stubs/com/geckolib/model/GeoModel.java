// Stand-in for GeckoLib's GeoModel: how long each animation is, in seconds.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.RawAnimation;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** Animation files are not read here, so every animation is over at once unless a model says otherwise. */
    public double animationLength(RawAnimation animation) { return 0.0; }
}
