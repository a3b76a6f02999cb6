/*
 * Runs a two-phase state machine of emerging and digging; the phase, its start time and the buried
 * flag are synced entity data, so the client animation follows the server. answerHorn starts a
 * phase only while idle, and tick ends it once 60 ticks of game time have passed since it began.
 * Emerging un-buries the singer as the phase starts, while digging buries it only when the phase
 * ends, which hides and silences it. Only the buried flag is saved, with an unfinished dig counted
 * as buried, so a phase in progress does not resume after a reload.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A creature that emerges from the ground and digs back in when a goat horn is played near it.
 * After digging it stays buried, unseen and silent, until it emerges again.
 */
public final class SingerEntity extends PathfinderMob implements GeoEntity {
    public static final float WIDTH = 0.9F;
    public static final float HEIGHT = 1.9F;
    public static final float EYE_HEIGHT = 1.6F;
    /**
     * Values stored in PHASE; NONE means idle, with no animation playing.
     */
    public static final int NONE = 0;
    public static final int EMERGING = 1;
    public static final int DIGGING = 2;
    /** The lengths of the "emerge" and "dig" animations, in ticks. */
    private static final int EMERGE_TICKS = 60;
    private static final int DIG_TICKS = 60;
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(SingerEntity.class, EntityDataSerializers.INT);
    /** The level's game time when the phase began, which server and client share. */
    private static final EntityDataAccessor<Long> PHASE_START = SynchedEntityData.defineId(SingerEntity.class, EntityDataSerializers.LONG);
    /**
     * Kept in step with invisibility and silence by setBuried.
     */
    private static final EntityDataAccessor<Boolean> BURIED = SynchedEntityData.defineId(SingerEntity.class, EntityDataSerializers.BOOLEAN);
    private static final RawAnimation EMERGE = RawAnimation.begin().thenPlay("emerge");
    private static final RawAnimation DIG = RawAnimation.begin().thenPlay("dig");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SingerEntity(EntityType<? extends SingerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 30.0).add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, NONE);
        builder.define(PHASE_START, 0L);
        builder.define(BURIED, false);
    }

    public int phase() { return getEntityData().get(PHASE); }

    /**
     * A fixed full volume for both transitions.
     */
    public float transitionSoundVolume() { return 1.0F; }

    public boolean isBuried() { return getEntityData().get(BURIED); }

    /** Ticks since the current phase began, or -1 when none is playing. */
    public int phaseTicks() {
        // Example: a phase that began at game time 1000, read at 1045, gives 45.
        return phase() == NONE ? -1 : (int) (level().getGameTime() - getEntityData().get(PHASE_START));
    }

    /** Emerges when buried, else digs; a phase already playing is left to finish. */
    public boolean answerHorn() {
        // A horn played while a phase runs is ignored and reported as false.
        if (phase() != NONE) return false;
        boolean emerging = isBuried();
        // The start is stored as shared game time, so phaseTicks gives the same count on both
        // sides once the values sync.
        getEntityData().set(PHASE, emerging ? EMERGING : DIGGING);
        getEntityData().set(PHASE_START, level().getGameTime());
        // Emerging clears burial at once so the emerge animation is visible.
        if (emerging) setBuried(false);
        return true;
    }

    private void setBuried(boolean buried) {
        getEntityData().set(BURIED, buried);
        // Burial makes the singer invisible and silent, and un-burial reverses both.
        setInvisible(buried);
        setSilent(buried);
    }

    @Override
    public void tick() {
        super.tick();
        int phase = phase();
        // Example: a dig begun at 1000 ends on the first tick at game time 1060 or later.
        if (phase == NONE || phaseTicks() < (phase == EMERGING ? EMERGE_TICKS : DIG_TICKS)) return;
        // Returning to NONE lets the next horn be answered.
        getEntityData().set(PHASE, NONE);
        if (phase == DIGGING) setBuried(true);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // A save during a dig stores buried, since the dig would have buried it on completion.
        output.putBoolean("Buried", isBuried() || phase() == DIGGING);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Only burial is restored; the phase stays NONE, so the singer loads idle.
        setBuried(input.getBooleanOr("Buried", false));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller receives a supplier of the current phase's elapsed ticks, -1 when idle.
        controllers.add(new SingerAnimationController<SingerEntity>("body", () -> phase() == NONE ? -1 : phaseTicks(), state -> {
            int phase = phase();
            // Idle stops the animation; otherwise the animation for the current phase plays.
            if (phase == NONE) return PlayState.STOP;
            state.controller().setAnimation(phase == EMERGING ? EMERGE : DIG);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
