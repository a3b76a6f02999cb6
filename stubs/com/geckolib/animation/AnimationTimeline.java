// Stand-in for GeckoLib's animation timeline: the stages of a raw animation laid end to end, in seconds.
package com.geckolib.animation;

public final class AnimationTimeline {
    private final double endTime;

    public AnimationTimeline(double endTime) { this.endTime = endTime; }

    public double lastAnimationEndTime() { return endTime; }

    public AnimationPoint createAnimationPoint(double time, AnimationPoint previous, int easing) { return new AnimationPoint(time, easing); }
}
