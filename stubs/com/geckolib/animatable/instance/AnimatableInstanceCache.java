// Stand-in for GeckoLib's AnimatableInstanceCache: the animatable's controllers, registered on first use.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }

    /**
     * This stub keeps one manager per cache, with no unique id.
     */
    public AnimatableManager<?> getManager() {
        if (manager == null) {
            manager = new AnimatableManager<>();
            animatable.registerControllers(manager.registrar());
        }
        return manager;
    }
}
