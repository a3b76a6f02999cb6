package evvomex.thesift.entity;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.function.DoubleSupplier;

/** Animation controller whose timeline follows a supplied phase tick instead of starting from zero. */
public final class SingerAnimationController<T extends GeoAnimatable>
        extends AnimationController<T> {
    private final DoubleSupplier phaseTick;
    private double phaseStartTick;
    private double phaseStartAge;

    public SingerAnimationController(String name, DoubleSupplier phaseTick,
            AnimationStateHandler<T> handler) {
        // A zero-tick transition makes the timeline jump straight to the phase, with no blend.
        super(name, 0, handler);
        this.phaseTick = phaseTick;
    }

    @Override
    protected void initializeNewAnimation(T animatable, GeoRenderState renderState,
            GeoModel<T> model, double transitionLength, int overrideEasing) {
        super.initializeNewAnimation(animatable, renderState, model, transitionLength, overrideEasing);
        // Record the phase and animatable age at which the new animation starts.
        this.phaseStartTick = phaseTick.getAsDouble();
        // Flooring the age keeps the start aligned to whole ticks, matching the phase tick.
        this.phaseStartAge = Math.floor(lastAnimatableAge);
        if (synchronizePhase()) {
            // A newly created point must also carry the entity phase, or it starts from zero.
            this.animationPoint = timeline.createAnimationPoint(
                    timelineTime, animationPoint, easingOverride);
        }
    }

    @Override
    protected void progressExistingAnimation(T animatable, GeoRenderState renderState,
            double ageDifference, double partialTick) {
        // Syncing before the parent call makes the parent advance from the phase time, not its own
        // count.
        synchronizePhase();
        super.progressExistingAnimation(animatable, renderState, ageDifference, partialTick);
    }

    private boolean synchronizePhase() {
        // A negative phase tick turns syncing off, and nothing can sync before a timeline exists.
        if (phaseStartTick < 0 || timeline == null) return false;
        // Phase tick plus ticks elapsed, in seconds. Phase 40 with 10 ticks elapsed gives 2.5 s.
        // The clamp stays just below the end, so the animation never reads as finished.
        timelineTime = Math.min(
                (phaseStartTick + Math.max(0.0, lastAnimatableAge - phaseStartAge)) / 20.0,
                Math.max(0.0, timeline.lastAnimationEndTime() - 1.0e-6));
        return true;
    }
}
