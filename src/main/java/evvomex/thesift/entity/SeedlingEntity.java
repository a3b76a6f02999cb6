/*
 * Implements a small monster whose melee attack is a timed bite. doHurtTarget only starts the
 * bite, and tick then advances it, playing a sound at tick 8 and dealing damage at tick 13 if the
 * target is still valid. biteAge and biteTarget hold the shared state: biteAge is -1 when idle,
 * and while it is non-negative the mob stays rooted, no new bite can start and ambient sounds
 * stop. Static helpers restrict natural spawns to allowed floors in The Sift, and a GeckoLib
 * controller plays the triggered bite or a running loop. Peaceful difficulty cancels any bite and
 * target.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Small Sifter monster with a delayed, animated bite. It is immune to Drool and hunts players
 * without a Sifter Cap as well as the Sifters' Sculker enemies.
 */
public final class SeedlingEntity extends Monster implements GeoEntity {
    /** Scale of the model. */
    public static final float MODEL_SCALE = 0.8f;
    public static final float WIDTH = 0.71999997f;
    public static final float HEIGHT = 0.76f;
    public static final float EYE_HEIGHT = 0.57600003f;

    private static final String ATTACK_CONTROLLER = "attack_controller";
    private static final String BITE_TRIGGER = "bite";
    /** Length of the bite animation in ticks. */
    private static final int BITE_ANIMATION_TICKS = 14;
    /** Tick of the bite at which the attack sound plays. */
    private static final int BITE_SOUND_TICK = 8;
    /** Tick of the bite at which damage is dealt. */
    private static final int BITE_DAMAGE_TICK = 13;
    /**
     * The bite ends at tick 14, one tick after the damage tick of 13, so damage is applied before
     * the state resets.
     */
    private static final int BITE_DURATION_TICKS = BITE_ANIMATION_TICKS;
    /**
     * Compared against the squared distance, which here is 6.25.
     */
    private static final double BITE_REACH = 2.5;
    private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");
    private static final RawAnimation BITE = RawAnimation.begin().thenPlay("attack");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private Entity biteTarget;
    /**
     * -1 means no bite is running. From 0 upward it counts server ticks since the bite began.
     */
    private int biteAge = -1;

    public SeedlingEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 7;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 15.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 28.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /** Floor blocks Seedlings may spawn on. */
    public static boolean canSpawnOn(BlockState floor) {
        // Matches exact blocks only and consults no tags, so a new floor block must be added here.
        return floor.is(ModBlocks.CORAL_SOIL)
                || floor.is(ModBlocks.CORAL_GROWTH)
                || floor.is(ModBlocks.BRIGHT_CORAL_GROWTH)
                || floor.is(ModBlocks.SIFTSLATE)
                || floor.is(ModBlocks.SOULSHALE)
                || floor.is(ModBlocks.SOULSHALE_GROWTH)
                || floor.is(ModBlocks.COBBLED_SIFTSLATE)
                || floor.is(ModBlocks.SIFTSLATE_GROWTH)
                || floor.is(ModBlocks.HEALTHY_SCULK)
                || floor.is(ModBlocks.HEALTHY_SCULK_CARTILAGE)
                || floor.is(ModBlocks.HEALTHY_SCULK_PORES)
                || floor.is(ModBlocks.DRY_HEALTHY_SCULK)
                || floor.is(ModBlocks.DRY_HEALTHY_SCULK_GROWTH);
    }

    /**
     * Seedlings spawn in The Sift outside Peaceful on a sturdy, allowed floor block. Below the
     * open surface only one attempt in five passes.
     */
    public static <T extends Mob> boolean checkSeedlingSpawnRules(EntityType<T> type,
            ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The floor below must be sturdy on top and one of the allowed blocks. A position at or
        // above the heightmap minus one always passes: with a surface height of 70, Y 69 passes,
        // while Y 60 needs a random roll under 0.2.
        return level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
                && level.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, reason, pos, random)
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && canSpawnOn(level.getBlockState(pos.below()))
                && (pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        pos.getX(), pos.getZ()) - 1
                        || random.nextFloat() < 0.20f);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Drool immunity is checked first, so it applies whatever the superclass decides.
        return SifterFamily.isDroolDamage(source) || super.isInvulnerableTo(level, source);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.18, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.95));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Skips players wearing the Sifter Cap. The lower-priority goal below targets only Sculker
        // enemies, so players take precedence when both are present.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> !SifterFamily.isDisguised(target)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (target, level) -> SculkerFamily.isSifterEnemy(target)));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // doHurtTarget and applyBiteDamage both go through this check, so Peaceful blocks both
        // starting a bite and landing one.
        return level().getDifficulty() != Difficulty.PEACEFUL && super.canAttack(target);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Refuses while a bite is running, so the melee goal cannot stack bites. Returning true
        // only starts the windup, and no damage is dealt here.
        if (biteAge >= 0 || !(target instanceof LivingEntity livingTarget)
                || !livingTarget.isAlive() || !canAttack(livingTarget)) {
            return false;
        }
        biteTarget = target;
        biteAge = 0;
        playSound(ModSounds.SEEDLING_OPEN_MOUTH, 0.80f, 1f);
        // Stops movement and turns toward the target so that the windup happens in place.
        getNavigation().stop();
        getLookControl().setLookAt(target, 30f, 30f);
        triggerAnim(ATTACK_CONTROLLER, BITE_TRIGGER);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on client and server every tick, so any bite in progress is cleared as soon as the
        // difficulty turns to Peaceful.
        if (level().getDifficulty() == Difficulty.PEACEFUL) {
            setTarget(null);
            setAggressive(false);
            biteAge = -1;
            biteTarget = null;
            return;
        }
        // The bite advances only on the server. On the client biteAge stays -1, and the animation
        // comes from the trigger instead.
        if (!(level() instanceof ServerLevel level) || biteAge < 0) return;

        // Counts up once per server tick from the 0 set in doHurtTarget. Tick 8 plays the sound,
        // tick 13 applies damage and tick 14 resets.
        biteAge++;
        // Stopped again every tick so the melee goal's pathing cannot move the mob during the
        // windup.
        getNavigation().stop();
        if (biteTarget != null && biteTarget.isAlive()) {
            getLookControl().setLookAt(biteTarget, 30f, 30f);
        }
        if (biteAge == BITE_SOUND_TICK) {
            playSound(ModSounds.SEEDLING_ATTACK, 0.9f, 0.95f + random.nextFloat() * 0.1f);
        }
        if (biteAge == BITE_DAMAGE_TICK) applyBiteDamage(level);
        if (biteAge >= BITE_DURATION_TICKS) {
            biteAge = -1;
            biteTarget = null;
        }
    }

    /** Damages the bite target only if it is still alive, in reach and in sight. */
    private void applyBiteDamage(ServerLevel level) {
        // Re-checks everything at the moment of damage. A target that died, left the level, moved
        // beyond 2.5 blocks or broke line of sight during the windup is not hit.
        if (!(biteTarget instanceof LivingEntity target) || target.level() != level()
                || !target.isAlive() || !canAttack(target)
                || distanceToSqr(target) > BITE_REACH * BITE_REACH
                || !getSensing().hasLineOfSight(target)) {
            return;
        }
        // Calls the superclass so that real damage from ATTACK_DAMAGE is applied. The override
        // here would only start another bite.
        super.doHurtTarget(level, target);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Migrate saved Seedlings that still carry older health and damage values.
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        // Only exact old values are replaced, so other base values are left alone. Health is
        // clamped, so a Seedling saved at 30 of 40 loads with 15.
        if (health != null && health.getBaseValue() == 40.0) {
            health.setBaseValue(15.0);
            setHealth(Math.min(getHealth(), 15.0f));
        }
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null && damage.getBaseValue() == 10.0) damage.setBaseValue(8.0);
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Groups of up to three in overgrown biomes, two elsewhere.
        return TheSiftDimension.isOvergrownBiome(level().getBiome(blockPosition())) ? 3 : 2;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent during a bite. Movement is checked before target, so a Seedling chasing a target
        // plays the run sound rather than the aggressive one.
        if (biteAge >= 0) return null;
        // The squared horizontal speed threshold of 0.001 is about 0.032 blocks per tick.
        if (getDeltaMovement().horizontalDistanceSqr() > 0.001) return ModSounds.SEEDLING_RUN;
        if (getTarget() != null && getTarget().isAlive()) return ModSounds.SEEDLING_AGGRESSIVE;
        return ModSounds.SEEDLING_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.SEEDLING_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.SEEDLING_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(ModSounds.SEEDLING_STEP, 0.12f, 0.9f + random.nextFloat() * 0.2f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Plays a triggered bite until it finishes, otherwise runs while moving.
        controllers.add(new AnimationController<>(ATTACK_CONTROLLER, 3, state -> {
            AnimationController<SeedlingEntity> controller = state.controller();
            // While the triggered bite has not finished it keeps playing, so movement cannot cut
            // it short. Only once it ends does the running check below apply.
            if (controller.isTriggeredAnimation(BITE_TRIGGER)) {
                controller.setAnimationSpeed(1.0);
                // -2.0 marks a finished animation.
                if (controller.getCurrentTimelineTime() != -2.0) {
                    return PlayState.CONTINUE;
                }
                controller.stopTriggeredAnimation();
            }

            if (getDeltaMovement().horizontalDistanceSqr() > 0.001) {
                // Running plays at two and a half times its authored speed.
                controller.setAnimationSpeed(2.5);
                controller.setAnimation(RUNNING);
                return PlayState.CONTINUE;
            }

            controller.setAnimationSpeed(1.0);
            // When idle, the controller resets and stops, so the model rests in its default pose.
            controller.reset();
            return PlayState.STOP;
        }).triggerableAnim(BITE_TRIGGER, BITE).receiveTriggeredAnimations());
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
