// Stand-in for GeckoLib's AnimatableManager: controllers by name.
package com.geckolib.animatable.manager;

import java.util.LinkedHashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public ControllerRegistrar registrar() { return new ControllerRegistrar(this); }
    public Map<String, AnimationController<?>> getAnimationControllers() { return controllers; }

    /**
     * A null controller name triggers nothing in this stub, whereas GeckoLib then tries every
     * controller in turn.
     */
    public void tryTriggerAnimation(String controller, String animation) {
        AnimationController<?> target = controllers.get(controller);
        if (target != null) target.tryTriggerAnimation(animation);
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        ControllerRegistrar(AnimatableManager<?> manager) { this.manager = manager; }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) manager.controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
