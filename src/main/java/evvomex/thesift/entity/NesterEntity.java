/*
 * A hostile monster that warns before charging and hits with a delayed ram, keeping a synced
 * action code that drives both its AI and its animations. When the server picks up a newly seen
 * player target, setTarget starts a 32-tick warning: ActionGoal and tick() freeze movement, and
 * the melee goal is held off. After the warning, a melee swing reaches doHurtTarget, which only
 * starts a ram. tick() then lunges on ram tick 1, deals the real hit on tick 2 and clears the ram
 * on tick 8. The two GeckoLib controllers read the synced action code to pick warning, walk, idle
 * or ram clips.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.EnumSet;

import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

public final class NesterEntity extends Monster implements GeoEntity {
    public static final float MODEL_SCALE = 2.0F;
    public static final float WIDTH = 0.95F;
    public static final float HEIGHT = 2.25F;
    public static final float EYE_HEIGHT = 2.06F;

    private static final int WARNING_TICKS = 32;
    private static final int RAM_TICKS = 8;
    private static final int RAM_DAMAGE_TICK = 2;
    /**
     * Synced action code that client animation controllers read: 0 means no action, 1 means
     * warning and 2 means ramming. Any non-zero value blocks new rams and silences ambient sounds.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION = SynchedEntityData.defineId(NesterEntity.class, EntityDataSerializers.INT);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation WARNING = RawAnimation.begin().thenPlayAndHold("warning");
    private static final RawAnimation RAM = RawAnimation.begin().thenPlayAndHold("ram");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks left in the warning phase, counted down only on the server in tick(); a value above 0
     * makes tick() skip all ram handling.
     */
    private int warningTicks;
    /**
     * Ticks since the current ram started, recomputed from game time each tick; -1 means no ram is
     * running.
     */
    private int ramAge = -1;
    private LivingEntity ramTarget;
    /**
     * Game time when the current ram began. ramAge is measured from it rather than by counting
     * ticks.
     */
    private long ramStartedAt;
    /**
     * Earliest game time at which doHurtTarget may start a new ram.
     */
    private long nextRamTick;

    public NesterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 7;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.33D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.35D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2D)
                .add(Attributes.FOLLOW_RANGE, 28.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    /**
     * Uses the Seedling spawn rules unchanged, passing this entity's type through.
     */
    public static boolean checkNesterSpawnRules(EntityType<NesterEntity> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return SeedlingEntity.checkSeedlingSpawnRules(type, level, reason, pos, random);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Gives full immunity to any damage that SifterFamily.isDroolDamage accepts. All other
        // damage goes through the normal check.
        return SifterFamily.isDroolDamage(source) || super.isInvulnerableTo(level, source);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new ActionGoal());
        // The melee goal's canUse and canContinueToUse both fail while warning, so it cannot steer
        // the mob during the pause. Its attack calls land in doHurtTarget, which starts a ram
        // instead of hitting at once.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.18D, false) {
            @Override
            public boolean canUse() {
                return !isWarning() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !isWarning() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.95D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Mob.class, 6.0F, 0.02F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are picked only if SifterFamily.isDisguised rejects them. Other living entities
        // are picked only if SculkerFamily.isSifterEnemy accepts them.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, (target, level) -> !SifterFamily.isDisguised(target)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (target, level) -> SculkerFamily.isSifterEnemy(target)));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return this.level().getDifficulty() != Difficulty.PEACEFUL && super.canAttack(target);
    }

    /**
     * Returns true on every difficulty except peaceful and does not look at the player or level
     * arguments.
     */
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        return this.level().getDifficulty() != Difficulty.PEACEFUL;
    }

    @Override
    public void setTarget(LivingEntity target) {
        // The previous target is read first so that re-setting the same player does not restart
        // the warning.
        LivingEntity previous = this.getTarget();
        super.setTarget(target);
        // A warning starts only on the server, and only when all of these hold: the target was
        // accepted, it is a player, it differs from the previous target, it can be attacked and it
        // is in line of sight. Any ram in progress is dropped.
        if (this.level() instanceof ServerLevel && this.getTarget() == target && target instanceof Player
                && target != previous && this.canAttack(target)
                && this.getSensing().hasLineOfSight(target)) {
            this.warningTicks = WARNING_TICKS;
            this.ramAge = -1;
            this.ramTarget = null;
            this.entityData.set(DATA_ACTION, 1);
            this.pauseForWarning();
            this.playSound(ModSounds.NESTER_ENRAGED, 1.0F, 1.0F);
        }
    }

    public boolean isPerformingAction() {
        return this.entityData.get(DATA_ACTION) != 0;
    }

    private boolean isWarning() {
        return this.entityData.get(DATA_ACTION) == 1;
    }

    /**
     * Stops pathing, movement input and horizontal velocity but keeps vertical velocity, so the
     * mob still falls or floats. It is called from setTarget, from ActionGoal and on every warning
     * tick in tick().
     */
    private void pauseForWarning() {
        this.getNavigation().stop();
        this.setSpeed(0.0F);
        this.setXxa(0.0F);
        this.setZza(0.0F);
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        this.setJumping(false);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Accepts the hit only when no action is running, the 20-tick cooldown has passed and the
        // target is a living, attackable entity. Returning true without dealing damage is what
        // lets the melee goal count the swing as done.
        if (!this.isPerformingAction() && this.level().getGameTime() >= this.nextRamTick && target instanceof LivingEntity living
                && living.isAlive() && this.canAttack(living)) {
            this.ramTarget = living;
            this.ramAge = 0;
            this.ramStartedAt = this.level().getGameTime();
            // The cooldown is counted from the ram's start. A ram starting at tick 100 deals its
            // hit at 102, ends at 108 and allows the next ram from tick 120.
            this.nextRamTick = this.ramStartedAt + 20L;
            this.entityData.set(DATA_ACTION, 2);
            return true;
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;
        // On peaceful, the target and any action are dropped every tick, so a warning or ram
        // cannot carry over.
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            this.setTarget(null);
            this.setAggressive(false);
            this.clearAction();
            return;
        }

        // During the warning, the mob re-freezes every tick and tracks the target with its head.
        // If the target dies or becomes unattackable, the warning is cancelled. When the counter
        // reaches 0, the action code returns to 0, which lets the melee goal and rams resume.
        if (this.warningTicks > 0) {
            this.pauseForWarning();
            LivingEntity target = this.getTarget();
            if (target == null || !target.isAlive() || !this.canAttack(target)) {
                this.clearAction();
            } else {
                this.getLookControl().setLookAt(target, 30.0F, 30.0F);
                if (--this.warningTicks == 0) {
                    this.entityData.set(DATA_ACTION, 0);
                }
            }
            return;
        }

        if (this.ramAge < 0) return;
        this.ramAge = (int) (level.getGameTime() - this.ramStartedAt);
        if (this.ramTarget != null && this.ramTarget.isAlive()) {
            this.getLookControl().setLookAt(this.ramTarget, 30.0F, 30.0F);
            // On ram tick 1, and only while grounded, the mob gets a small horizontal push of 0.06
            // toward the target. The target's y offset is zeroed before normalizing, so the push
            // has no vertical part.
            if (this.ramAge == 1 && this.onGround()) {
                Vec3 direction = this.ramTarget.position().subtract(this.position())
                        .multiply(1.0D, 0.0D, 1.0D).normalize();
                this.setDeltaMovement(this.getDeltaMovement().add(direction.scale(0.06D)));
            }
        }
        // The real hit lands exactly on tick 2 and goes through Monster's doHurtTarget, not the
        // overridden one that only starts rams. If canLandRam fails on that tick, the ram does no
        // damage, but it still plays out until tick 8.
        if (this.ramAge == RAM_DAMAGE_TICK && this.canLandRam()) {
            this.playSound(ModSounds.NESTER_ATTACK, 1.0F, 0.9F + this.random.nextFloat() * 0.1F);
            super.doHurtTarget(level, this.ramTarget);
        }
        if (this.ramAge >= RAM_TICKS) this.clearAction();
    }

    private boolean canLandRam() {
        // Requires the target to be alive, in the same level, attackable, within melee reach and
        // visible at the moment of impact.
        return this.ramTarget != null && this.ramTarget.isAlive() && this.ramTarget.level() == this.level()
                && this.canAttack(this.ramTarget) && this.isWithinMeleeAttackRange(this.ramTarget)
                && this.getSensing().hasLineOfSight(this.ramTarget);
    }

    /**
     * Resets the warning and the ram together and returns the synced code to 0. The ram cooldown
     * in nextRamTick is left as it is.
     */
    private void clearAction() {
        this.warningTicks = 0;
        this.ramAge = -1;
        this.ramTarget = null;
        this.entityData.set(DATA_ACTION, 0);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Replaces outdated stored base values with the current defaults
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // Speed is matched within 1e-6 so that stored doubles with rounding noise still match.
        // Knockback resistance uses exact equality.
        if (speed != null && (Math.abs(speed.getBaseValue() - 0.275D) < 1.0E-6
                || Math.abs(speed.getBaseValue() - 0.31D) < 1.0E-6)) {
            speed.setBaseValue(0.33D);
        }
        AttributeInstance resistance = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (resistance != null && (resistance.getBaseValue() == 0.0D || resistance.getBaseValue() == 0.4D)) {
            resistance.setBaseValue(0.2D);
        }
    }

    public int getMaxSpawnClusterSize() {
        // Spawn groups hold up to 3 in overgrown biomes and up to 2 elsewhere.
        return TheSiftDimension.isOvergrownBiome(this.level().getBiome(this.blockPosition())) ? 3 : 2;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returns no ambient sound during a warning or ram. Otherwise it uses the aggressive sound
        // while a living target is held, and the calm sound when there is none.
        if (this.isPerformingAction()) return null;
        return this.getTarget() != null && this.getTarget().isAlive()
                ? ModSounds.NESTER_AGGRESSIVE : ModSounds.NESTER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.NESTER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.NESTER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(ModSounds.NESTER_STEP, 0.35F, 0.95F + this.random.nextFloat() * 0.1F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The body controller blends over 3 ticks. Horizontal movement above about 0.032 blocks
        // per tick plays the walk clip, sped up by 1 + 3 × speed and clamped to 1.0–1.8. For
        // example, 0.2 gives 1.6, and 0.3 gives 1.9, which is capped at 1.8.
        controllers.add(new AnimationController<>("body", 3, state -> {
            AnimationController<NesterEntity> controller = state.controller();
            int action = this.entityData.get(DATA_ACTION);
            controller.setAnimationSpeed(1.0D);
            if (action == 1) controller.setAnimation(WARNING);
            else if (this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-3D) {
                double speed = Math.sqrt(this.getDeltaMovement().horizontalDistanceSqr());
                controller.setAnimationSpeed(Mth.clamp(1.0D + speed * 3.0D, 1.0D, 1.8D));
                controller.setAnimation(WALK);
            } else controller.setAnimation(IDLE);
            return PlayState.CONTINUE;
        }));
        // The ram controller has no blend. Outside action 2 it resets and stops, so the next ram
        // clip starts from its first frame.
        controllers.add(new AnimationController<>("ram", 0, state -> {
            AnimationController<NesterEntity> controller = state.controller();
            if (this.entityData.get(DATA_ACTION) == 2) {
                controller.setAnimationSpeed(1.0D);
                controller.setAnimation(RAM);
                return PlayState.CONTINUE;
            }
            controller.reset();
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Holds the move, jump and look flags at priority 1 while warning, which keeps strolling and
     * look goals from running. Its tick repeats the freeze and head tracking that tick() also
     * applies.
     */
    private final class ActionGoal extends Goal {
        private ActionGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return NesterEntity.this.isWarning();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            NesterEntity.this.pauseForWarning();
            LivingEntity target = NesterEntity.this.getTarget();
            if (target != null) {
                NesterEntity.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
        }
    }
}
