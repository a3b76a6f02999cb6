// Stand-in for GeckoLib's AnimationController: asks its handler which animation plays and moves along its timeline.
package com.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private int transitionTicks;
    private double speed = 1.0;
    private RawAnimation requested;
    private RawAnimation current;
    private String triggered;
    protected double lastAnimatableAge;
    protected AnimationPoint animationPoint;
    protected AnimationTimeline timeline;
    protected double timelineTime;
    protected int easingOverride;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() { return name; }
    public void setAnimation(RawAnimation animation) { requested = animation; }
    public void setAnimationSpeed(double speed) { this.speed = speed; }
    public void setTransitionTicks(int ticks) { transitionTicks = ticks; }
    public AnimationController<T> triggerableAnim(String animation, RawAnimation raw) { triggerable.put(animation, raw); return this; }
    public boolean isTriggeredAnimation(String animation) { return animation.equals(triggered); }
    /**
     * In this stub it returns itself and sets nothing.
     */
    public AnimationController<T> receiveTriggeredAnimations() { return this; }
    public void stopTriggeredAnimation() { triggered = null; }
    public double getCurrentTimelineTime() { return timelineTime; }
    public RawAnimation getCurrentRawAnimation() { return current; }

    public void reset() {
        current = null;
        timeline = null;
        timelineTime = 0;
    }

    public void tryTriggerAnimation(String animation) {
        // In this stub it returns nothing; GeckoLib's version returns whether the animation was
        // found and triggered.
        if (triggerable.containsKey(animation)) triggered = animation;
    }

    /** One frame: the timeline moves on by the age passed, then the handler picks the animation; a new one starts, the same one moves its point. */
    public void process(T animatable, GeoRenderState renderState, GeoModel<T> model, double animatableAge, double partialTick, boolean moving) {
        double passed = animatableAge - lastAnimatableAge;
        timelineTime += passed / 20.0 * speed;
        lastAnimatableAge = animatableAge;
        requested = null;
        PlayState state = handler.handle(new AnimationState<>(animatable, this, moving));
        RawAnimation next = triggered != null ? triggerable.get(triggered) : requested;
        if (triggered == null && state == PlayState.STOP || next == null) {
            reset();
        } else if (next != current) {
            current = next;
            timeline = new AnimationTimeline(model.animationLength(next));
            timelineTime = 0;
            initializeNewAnimation(animatable, renderState, model, transitionTicks, easingOverride);
        } else {
            progressExistingAnimation(animatable, renderState, passed, partialTick);
            // A triggered animation plays once.
            if (triggered != null && timelineTime >= timeline.lastAnimationEndTime()) triggered = null;
        }
    }

    protected void initializeNewAnimation(T animatable, GeoRenderState renderState, GeoModel<T> model, double transitionLength, int overrideEasing) {
        // The transition length, model and render state are ignored in this stub; GeckoLib uses
        // the transition ticks to blend into the new animation.
        animationPoint = timeline.createAnimationPoint(timelineTime, animationPoint, overrideEasing);
    }

    protected void progressExistingAnimation(T animatable, GeoRenderState renderState, double ageDifference, double partialTick) {
        // The age difference, partial tick and render state are ignored in this stub, which only
        // asks the timeline for the point at the current time.
        animationPoint = timeline.createAnimationPoint(timelineTime, animationPoint, easingOverride);
    }

    public interface AnimationStateHandler<T extends GeoAnimatable> {
        PlayState handle(AnimationState<T> state);
    }
}
