// Stand-in for GeckoLib's AnimationState: what a controller's handler is asked about.
package com.geckolib.animation;

import com.geckolib.animatable.GeoAnimatable;

public final class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final AnimationController<T> controller;
    private final boolean moving;

    public AnimationState(T animatable, AnimationController<T> controller, boolean moving) {
        this.animatable = animatable;
        this.controller = controller;
        this.moving = moving;
    }

    public T animatable() { return animatable; }
    public boolean isMoving() { return moving; }

    @SuppressWarnings("unchecked")
    public <A extends GeoAnimatable> AnimationController<A> controller() { return (AnimationController<A>) controller; }
}
