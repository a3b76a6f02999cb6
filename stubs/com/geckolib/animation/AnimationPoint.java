// Stand-in for GeckoLib's animation point: where on a timeline an animation is.
package com.geckolib.animation;

public record AnimationPoint(double time, int easing) {}
