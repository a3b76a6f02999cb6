/*
 * A hostile ranged mob that holds a distance band from its target and lobs an arcing projectile at
 * it. RangedAttackGoal walks toward targets that are farther than 14 blocks or not yet seen for 8
 * ticks in a row. Inside that band it stands still and calls beginSpit once its cooldown is over
 * and it faces the target. The server-side tick then times the spit from game time, fires on age 6
 * and ends it at age 12, or cancels it early. AvoidEnemyGoal runs at higher priority, drops any
 * spit and flees close enemies. The synced SPITTING flag is what clients see: it drives the mouth
 * animation and mutes ambient sounds.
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

import evvomex.thesift.item.ModItems;
import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class PollinatorEntity extends Monster implements GeoEntity {
    public static final float MODEL_SCALE = 1.0f;
    public static final float WIDTH = 0.675f;
    public static final float HEIGHT = 1.4375f;
    public static final float EYE_HEIGHT = 1.25f;
    /**
     * Written only on the server, by beginSpit and cancelSpit; clients read it to pick the SPIT
     * mouth animation.
     */
    private static final EntityDataAccessor<Boolean> SPITTING = SynchedEntityData.defineId(PollinatorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    /**
     * Play-and-hold keeps the final spit pose for as long as SPITTING stays true, rather than
     * looping back to the start.
     */
    private static final RawAnimation SPIT = RawAnimation.begin().thenPlayAndHold("spit");
    private static final RawAnimation COMB_IDLE = RawAnimation.begin().thenLoop("comb_idle");
    private static final RawAnimation COMB_WALK = RawAnimation.begin().thenLoop("comb_walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * -1 means no spit is in progress; otherwise it is the number of ticks since spitStartedAt,
     * recomputed from game time on each tick.
     */
    private int spitAge = -1;
    private long spitStartedAt;
    /**
     * Held apart from getTarget so the shot aims at the entity chosen when the spit began, even if
     * the goal target changes mid-spit.
     */
    private LivingEntity spitTarget;
    /**
     * Set on the tick the projectile fires and consumed on the next server tick, so the exhale
     * plays one tick after the fire sound.
     */
    private boolean exhalePending;

    public PollinatorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 7;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 28.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    public static boolean checkPollinatorSpawnRules(
            EntityType<PollinatorEntity> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // Spawn placement reuses the seedling rules unchanged.
        return SeedlingEntity.checkSeedlingSpawnRules(type, level, reason, pos, random);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Damage that SifterFamily.isDroolDamage accepts is ignored outright; every other source
        // goes through the normal invulnerability checks.
        return SifterFamily.isDroolDamage(source) || super.isInvulnerableTo(level, source);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registers the spit flag with a false default; super must run first so the base entity
        // entries exist.
        builder.define(SPITTING, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Avoidance outranks the ranged goal, and both claim MOVE, so fleeing pre-empts an attack;
        // strolling at 5 runs only when neither goal holds movement.
        this.goalSelector.addGoal(1, new AvoidEnemyGoal());
        this.goalSelector.addGoal(2, new RangedAttackGoal());
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Mob.class, 8.0f, 0.02f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players that SifterFamily reports as disguised are skipped here, though HurtByTargetGoal
        // above can still pick them after they deal damage.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, (target, level) -> !SifterFamily.isDisguised(target)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (target, level) -> SculkerFamily.isSifterEnemy(target)));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Every goal and spit check goes through this, so on peaceful nothing is attackable.
        return this.level().getDifficulty() != Difficulty.PEACEFUL && super.canAttack(target);
    }

    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        return this.level().getDifficulty() != Difficulty.PEACEFUL;
    }

    @Override
    protected BodyRotationControl createBodyControl() {
        // While moving (horizontal speed squared above 0.001, the threshold used throughout)
        // vanilla body turning applies. When standing still, the body turns 35% of the way toward
        // the head each tick, for example from body 0 and head 90 to body 31.5. The head is then
        // snapped back onto the body. RangedAttackGoal's 25-degree facing check relies on this
        // turning.
        return new BodyRotationControl(this) {
            @Override
            public void clientTick() {
                if (PollinatorEntity.this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-3D) {
                    super.clientTick();
                } else {
                    float smoothedYaw = Mth.rotLerp(0.35f, PollinatorEntity.this.yBodyRot, PollinatorEntity.this.yHeadRot);
                    PollinatorEntity.this.setYRot(smoothedYaw);
                    PollinatorEntity.this.yBodyRot = smoothedYaw;
                }
                PollinatorEntity.this.yHeadRot = PollinatorEntity.this.yBodyRot;
            }
        };
    }

    public boolean isSpitting() {
        return this.entityData.get(SPITTING);
    }

    /**
     * Called only by RangedAttackGoal when no spit is active; spitAge 0 marks the spit as running
     * and tick takes over from here.
     */
    private void beginSpit(LivingEntity target) {
        this.spitTarget = target;
        this.spitAge = 0;
        this.spitStartedAt = this.level().getGameTime();
        this.entityData.set(SPITTING, true);
        this.playSound(ModSounds.POLLINATOR_INHALE, 0.9f, 1.0f);
    }

    /**
     * The one shared reset path for a finished, interrupted or blocked spit.
     */
    private void cancelSpit() {
        this.spitAge = -1;
        this.spitTarget = null;
        this.entityData.set(SPITTING, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only follow the synced SPITTING flag, so all spit timing and firing happen on
        // the server.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // A dying mob clears its spit and any queued exhale so nothing fires or sounds after
        // death.
        if (!this.isAlive()) {
            this.cancelSpit();
            this.exhalePending = false;
            return;
        }
        if (this.exhalePending) {
            this.playSound(ModSounds.POLLINATOR_EXHALE, 0.9f, 1.0f);
            this.exhalePending = false;
        }
        // On peaceful the target and spit are cleared every tick, after any queued exhale has
        // played.
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            this.setTarget(null);
            this.setAggressive(false);
            this.cancelSpit();
            return;
        }
        if (this.spitAge < 0) {
            return;
        }
        // beginSpit runs from the goal inside super.tick, so this pass sees age 0 on the start
        // tick and 1, 2, and so on after that.
        this.spitAge = (int) (level.getGameTime() - this.spitStartedAt);
        // The spit is dropped if its target dies, changes level or can no longer be attacked. It
        // also ends if the target is within 6 blocks (36 is 6 squared), the same cutoff
        // RangedAttackGoal uses.
        if (this.spitTarget == null || !this.spitTarget.isAlive() || this.spitTarget.level() != this.level()
                || !this.canAttack(this.spitTarget) || this.distanceToSqr(this.spitTarget) < 36.0) {
            this.cancelSpit();
            return;
        }
        // The projectile leaves the mouth partway through the spit animation.
        if (this.spitAge == 6 && this.getSensing().hasLineOfSight(this.spitTarget)) {
            // Aims just above the target's feet, where the landing cloud will spread.
            Vec3 aim = this.spitTarget.position().add(0.0, 0.05, 0.0);
            // Horizontal unit vector toward the aim point; y is zeroed so the mouth offset stays
            // level.
            Vec3 forward = aim.subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize();
            PollinatorProjectileEntity projectile = new PollinatorProjectileEntity(
                    ModEntities.POLLINATOR_PROJECTILE,
                    this.level());
            projectile.setOwner(this);
            // The projectile spawns 0.44 blocks ahead and 1.12 up at the mouth. This must happen
            // before launchArc, which works out velocity from the current position.
            projectile.setPos(this.getX() + forward.x * 0.44,
                    this.getY() + 1.12,
                    this.getZ() + forward.z * 0.44);
            projectile.launchArc(aim);
            level.addFreshEntity(projectile);
            this.playSound(ModSounds.POLLINATOR_DROOL_FIRE, 1.0f, 0.95f + this.random.nextFloat() * 0.1f);
            this.exhalePending = true;
        }
        // With no interruption, a spit covers ages 0 through 12 and clears SPITTING here.
        if (this.spitAge >= 12) {
            this.cancelSpit();
        }
    }

    public int getMaxSpawnClusterSize() {
        // Groups hold at most 3 in overgrown biomes and 4 elsewhere.
        return TheSiftDimension.isOvergrownBiome(this.level().getBiome(this.blockPosition())) ? 3 : 4;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKill) {
        super.dropCustomDeathLoot(level, source, playerKill);
        // Looting comes from the killer's main-hand item and stays 0 when the damage has no living
        // source.
        int looting = 0;
        if (source.getEntity() instanceof LivingEntity killer) {
            var enchantment = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(Enchantments.LOOTING);
            looting = EnchantmentHelper.getItemEnchantmentLevel(enchantment, killer.getMainHandItem());
        }
        // The chance is 0.4 plus 0.2 per looting level, capped at 1, so looting 3 always drops.
        // Each drop is 1 or 2 items, plus extra items only above looting 3; for example, looting 5
        // adds round(rand × 2), which is 0 to 2.
        if (this.random.nextFloat() < Math.min(1.0f, 0.4f + 0.2f * looting)) {
            int count = 1 + this.random.nextInt(2) + Math.round(this.random.nextFloat() * Math.max(0, looting - 3));
            this.spawnAtLocation(level, new ItemStack(ModItems.POLLINATOR_DROOL, count));
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Mid-spit the ambient slot stays silent so it does not overlap the inhale, fire and
        // exhale sounds.
        if (this.isSpitting()) {
            return null;
        }
        if (this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-3D) {
            return ModSounds.POLLINATOR_RUN;
        }
        return this.getTarget() != null && this.getTarget().isAlive()
                ? ModSounds.POLLINATOR_AGGRESSIVE
                : ModSounds.POLLINATOR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.POLLINATOR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.POLLINATOR_DEATH;
    }

    @Override
    public void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(ModSounds.POLLINATOR_STEP, 0.3f, 0.95f + this.random.nextFloat() * 0.1f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Walk speed scales as 1 + 3 × horizontal speed, clamped to between 1 and 1.6; for
        // example, a speed of 0.1 plays at 1.3.
        controllers.add(new AnimationController<>("body", 3, state -> {
            AnimationController<PollinatorEntity> controller = state.controller();
            boolean moving = this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-3D;
            controller.setAnimationSpeed(moving
                    ? Mth.clamp(1.0 + this.getDeltaMovement().horizontalDistance() * 3.0, 1.0, 1.6)
                    : 1.0);
            controller.setAnimation(moving ? WALK : IDLE);
            return PlayState.CONTINUE;
        }));
        controllers.add(new AnimationController<>("mouth", 3, state -> {
            AnimationController<PollinatorEntity> controller = state.controller();
            // The spit snaps in with zero transition ticks so the mouth pose follows the server's
            // tick-6 release; the comb animations blend over 3 ticks.
            if (this.isSpitting()) {
                controller.setTransitionTicks(0);
                controller.setAnimationSpeed(1.0);
                controller.setAnimation(SPIT);
            } else {
                controller.setTransitionTicks(3);
                boolean moving = this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-3D;
                controller.setAnimationSpeed(moving ? 1.0 + this.getDeltaMovement().horizontalDistance() * 3.0 : 1.0);
                controller.setAnimation(moving ? COMB_WALK : COMB_IDLE);
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Flees at 1.15 speed from qualifying enemies within 6 blocks, or at 1.35 once they are within
     * 7. Qualifying enemies are sifter enemies, and non-creative, non-spectator players who are
     * either undisguised or already this mob's target. In every case the mob must be able to
     * attack them.
     */
    private final class AvoidEnemyGoal extends AvoidEntityGoal<LivingEntity> {
        private AvoidEnemyGoal() {
            super(PollinatorEntity.this, LivingEntity.class, 6.0f, 1.15, 1.35,
                    enemy -> ((enemy instanceof Player actualPlayer
                            && !actualPlayer.isCreative()
                            && !actualPlayer.isSpectator()
                            && (!SifterFamily.isDisguised(actualPlayer)
                            || PollinatorEntity.this.getTarget() == actualPlayer))
                            || SculkerFamily.isSifterEnemy(enemy))
                            && PollinatorEntity.this.canAttack(enemy));
        }

        @Override
        public void start() {
            // Any spit is dropped before fleeing so the projectile cannot fire while the mob runs.
            PollinatorEntity.this.cancelSpit();
            super.start();
        }

        @Override
        public boolean canContinueToUse() {
            // Fleeing starts at 6 blocks but goes on until the enemy is 8 blocks away (64
            // squared), unless it dies or becomes unattackable first.
            return this.toAvoid != null
                    && this.toAvoid.isAlive()
                    && PollinatorEntity.this.canAttack(this.toAvoid)
                    && PollinatorEntity.this.distanceToSqr(this.toAvoid) < 64.0
                    && super.canContinueToUse();
        }

        @Override
        public void stop() {
            super.stop();
            // Navigation is stopped explicitly so the mob does not keep walking to the old flee
            // point after the goal ends.
            this.pathNav.stop();
        }
    }

    private final class RangedAttackGoal extends Goal {
        /**
         * nextShot is a cooldown in ticks before the next spit may start; visibleTicks counts
         * consecutive ticks of line of sight.
         */
        private int nextShot;
        private int visibleTicks;

        private RangedAttackGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = PollinatorEntity.this.getTarget();
            return target != null && target.isAlive() && PollinatorEntity.this.canAttack(target);
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Both counters assume one call per game tick, so this goal is ticked on every tick.
            return true;
        }

        @Override
        public void start() {
            // The first spit waits at least 12 ticks after the goal engages.
            this.nextShot = 12;
        }

        /**
         * Leaves no navigation or spit running once the target is lost.
         */
        @Override
        public void stop() {
            PollinatorEntity.this.getNavigation().stop();
            PollinatorEntity.this.cancelSpit();
            this.visibleTicks = 0;
        }

        @Override
        public void tick() {
            LivingEntity target = PollinatorEntity.this.getTarget();
            if (target == null) {
                return;
            }

            double distance = PollinatorEntity.this.distanceToSqr(target);
            boolean visible = PollinatorEntity.this.getSensing().hasLineOfSight(target);
            // Any single tick without sight resets the count to zero.
            this.visibleTicks = visible ? this.visibleTicks + 1 : 0;
            PollinatorEntity.this.getLookControl().setLookAt(target, 30.0f, 20.0f);

            if (--this.nextShot < 0) {
                this.nextShot = 0;
            }

            // Inside 6 blocks the goal halts and drops any spit, matching the cancel distance in
            // tick.
            if (distance < 36.0) {
                PollinatorEntity.this.cancelSpit();
                PollinatorEntity.this.getNavigation().stop();
                return;
            }

            // Beyond 14 blocks (196 squared), or with fewer than 8 consecutive visible ticks, it
            // walks toward the target, so shots come only from 6 to 14 blocks.
            if (distance > 196.0 || this.visibleTicks < 8) {
                PollinatorEntity.this.getNavigation().moveTo(target, 1.0);
                return;
            }

            PollinatorEntity.this.getNavigation().stop();
            if (!PollinatorEntity.this.isSpitting() && this.nextShot == 0 && visible) {
                double dx = target.getX() - PollinatorEntity.this.getX();
                double dz = target.getZ() - PollinatorEntity.this.getZ();
                // Converts the direction to the target into game yaw, where 0 faces +z; a target
                // straight down +z gives atan2 = 90, so yaw is 0.
                float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                // The spit starts only when the body is within 25 degrees of the target; otherwise
                // the look and body controls keep turning it on later ticks.
                if (Math.abs(Mth.wrapDegrees(yaw - PollinatorEntity.this.yBodyRot)) <= 25.0f) {
                    PollinatorEntity.this.beginSpit(target);
                    // The cooldown of 50 to 70 ticks counts from the spit's start, so the 12-tick
                    // spit falls inside it.
                    this.nextShot = 50 + PollinatorEntity.this.random.nextInt(21);
                }
            }
        }
    }
}
