/*
 * A floating ranged monster that hovers a fixed height above the ground, keeps a middle distance
 * from its target and fires homing projectiles after a short wind-up. Navigation paths feed the
 * custom move control, which turns the body, sets horizontal speed and records a steering target.
 * travel() passes that target to hover(), which sets the vertical lift on each server tick.
 * KeepDistanceGoal decides whether to approach, hold or retreat and arms shotWindup; tick() counts
 * it down and spawns the projectile when it reaches zero. A hit adds a vertical kick and sets
 * impactDriftTicks, which pauses hover's height control for a while.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ScavengerEntity extends Monster implements GeoEntity
{
    public static final float MODEL_SCALE = 2.0F;
    public static final float WIDTH = 1.19F;
    public static final float HEIGHT = 1.2750001F;
    public static final float EYE_HEIGHT = 1.0625F;
    /**
     * Distance the body floats above the ground: navigation subtracts it to get the ground point
     * under the body, and hover() adds it to the ground height it finds.
     */
    public static final double HOVER_HEIGHT = 0.8D;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation SHOOT = RawAnimation.begin().thenPlay("shoot");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks left before the pending shot fires; zero means none is pending. The goal sets it to 6,
     * tick() counts it down, and the goal's stop() clears it.
     */
    private int shotWindup;
    /**
     * While positive, hover() only damps vertical speed instead of seeking a height, so the kick
     * from a hit can play out; a hit sets it to 14.
     */
    private int impactDriftTicks;
    /**
     * Horizontal destination the move control took this tick, or null when the mob is not moving;
     * hover() uses it to probe ahead for steps.
     */
    private Vec3 steeringTarget;
    /**
     * Not saved, so the attribute migration in tick() runs once on each loaded instance.
     */
    private boolean defaultsChecked;

    public ScavengerEntity(
            final EntityType<? extends Monster> type,
            final Level level
    )
    {
        super(type, level);
        xpReward = 5;
        setNoGravity(true);
        // This move control only turns the body and sets forward speed; it ignores the wanted Y
        // because hover() handles height.
        moveControl = new MoveControl(this)
        {
            @Override
            public void tick()
            {
                // Cleared on every tick so hover() stops probing ahead as soon as no move order is
                // active.
                steeringTarget = null;
                if (operation == Operation.MOVE_TO)
                {
                    // The MOVE_TO order is used up here, so it must be issued again on the next
                    // tick or the mob stops.
                    operation = Operation.WAIT;
                    final double dx = wantedX - getX();
                    final double dz = wantedZ - getZ();
                    // 0.025 is a squared distance, about 0.16 blocks horizontally; closer than
                    // that counts as arrived and the speed drops to zero below.
                    if (dx * dx + dz * dz > 0.025D)
                    {
                        steeringTarget = new Vec3(wantedX, wantedY, wantedZ);
                        // Converts the heading to Minecraft yaw, where zero faces +Z: for dx=0,
                        // dz=1, atan2 gives 90 degrees and subtracting 90 gives 0. rotlerp limits
                        // each turn to 60 degrees per tick.
                        final float yaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
                        setYRot(rotlerp(getYRot(), yaw, 60.0F));
                        // Idle movement runs at half pace; with speedModifier 1.0 and speed 0.32
                        // this gives 0.32 while aggressive and 0.16 otherwise.
                        final double pace = isAggressive() ? 1.0D : 0.5D;
                        setSpeed((float)(pace * speedModifier
                                * getAttributeValue(Attributes.MOVEMENT_SPEED)));
                        return;
                    }
                }
                setSpeed(0.0F);
            }
        };
        // Floating and zero water and lava malus let paths cross fluids, which canStandOnFluid
        // lets the mob hover over.
        getNavigation().setCanFloat(true);
        setPathfindingMalus(PathType.WATER, 0.0F);
        setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        setPathfindingMalus(PathType.LAVA, 0.0F);
    }

    /**
     * Step height is 0 because hover() lifts the body over steps instead; tick() moves older saved
     * values onto these defaults.
     */
    public static AttributeSupplier.Builder createAttributes()
    {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 35.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.FOLLOW_RANGE, 28.0D)
                .add(Attributes.STEP_HEIGHT, 0.0D);
    }

    @Override
    public float getWalkTargetValue(
            final BlockPos pos,
            final LevelReader level
    )
    {
        // In the CORRUPTED_SIFT biome, darker spots score higher: the score is negated block
        // light, so light 0 scores 0 and light 15 scores -15.
        if (level.getBiome(pos).is(TheSiftDimension.CORRUPTED_SIFT))
        {
            return -level.getBrightness(LightLayer.BLOCK, pos);
        }
        return super.getWalkTargetValue(pos, level);
    }

    public static boolean checkScavengerSpawnRules(
            final EntityType<ScavengerEntity> type,
            final ServerLevelAccessor level,
            final EntitySpawnReason reason,
            final BlockPos pos,
            final RandomSource random
    )
    {
        // The spawn check is fully delegated, passing true as the final flag.
        return StalkerEntity.checkSculkerSpawnRules(level, reason, pos, random, true);
    }

    @Override
    public void checkDespawn()
    {
        // When despawnCrowded returns true, the normal despawn check is skipped for this call.
        if (!SculkerPopulation.despawnCrowded(this))
        {
            super.checkDespawn();
        }
    }

    @Override
    public boolean canAttack(final LivingEntity target)
    {
        // Anything SculkerFamily.contains accepts can never be attacked; it also counts as an ally
        // below.
        return !SculkerFamily.contains(target) && super.canAttack(target);
    }

    @Override
    protected boolean considersEntityAsAlly(final Entity other)
    {
        return SculkerFamily.contains(other) || super.considersEntityAsAlly(other);
    }

    @Override
    protected PathNavigation createNavigation(final Level level)
    {
        // Ground navigation adapted to a body that floats HOVER_HEIGHT above the ground.
        return new GroundPathNavigation(this, level)
        {
            @Override
            protected boolean canUpdatePath()
            {
                // Paths are not updated while the mob is riding something.
                return !isPassenger();
            }

            @Override
            protected Vec3 getTempMobPos()
            {
                // Reports the ground point under the body, so paths are planned from the ground
                // rather than from mid-air.
                return position().add(0.0D, -HOVER_HEIGHT, 0.0D);
            }

            @Override
            protected void followThePath()
            {
                // Replaces the default node following with looser thresholds that suit a floating
                // body.
                if (path == null || path.isDone())
                {
                    return;
                }
                final Vec3 next = path.getNextEntityPos(ScavengerEntity.this);
                // A node counts as reached within 0.65 blocks on each horizontal axis and 1.5
                // vertically after removing the hover offset. For example, body Y 65.8 and node Y
                // 64 give 65.8 - 0.8 - 64 = 1.0, so the path advances.
                if (Math.abs(getX() - next.x) < 0.65D
                        && Math.abs(getZ() - next.z) < 0.65D
                        && Math.abs(getY() - HOVER_HEIGHT - next.y) < 1.5D)
                {
                    path.advance();
                }
                // Stuck detection also uses the ground-adjusted position.
                doStuckDetection(getTempMobPos());
            }
        };
    }

    @Override
    protected void registerGoals()
    {
        // The MOVE and LOOK flags on KeepDistanceGoal let it, at priority 1, take over from
        // strolling and looking around while a valid target exists.
        goalSelector.addGoal(1, new KeepDistanceGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are targeted only when seen; the next goal targets other living entities
        // accepted by SifterFamily.isMember, with interval 10 and must-see true.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                10,
                true,
                false,
                (target, level) -> SifterFamily.isMember(target)
        ));
    }

    @Override
    public void tick()
    {
        // Bring entities saved with older base attribute values up to the current defaults.
        if (level() instanceof ServerLevel && !defaultsChecked)
        {
            // Set before the checks, so the migration runs only once even when an attribute is
            // missing.
            defaultsChecked = true;
            final AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
            // A tolerance compare is used because the base values are doubles. Health rises by the
            // 5 points the maximum gained, capped at the new maximum: 22/30 becomes 27/35. A dead
            // mob is not revived.
            if (health != null
                    && Math.abs(health.getBaseValue() - 30.0D) < 0.00001D)
            {
                health.setBaseValue(35.0D);
                if (getHealth() > 0.0F)
                {
                    setHealth(Math.min(getMaxHealth(), getHealth() + 5.0F));
                }
            }
            final AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null
                    && Math.abs(speed.getBaseValue() - 0.27D) < 0.00001D)
            {
                // Old speed 0.27 becomes the current 0.32; step height 1 below becomes 0, matching
                // createAttributes.
                speed.setBaseValue(0.32D);
            }
            final AttributeInstance step = getAttribute(Attributes.STEP_HEIGHT);
            if (step != null
                    && Math.abs(step.getBaseValue() - 1.0D) < 0.00001D)
            {
                step.setBaseValue(0.0D);
            }
        }
        // The base tick runs AI and goals first, so a windup armed this tick is already counting;
        // client-side or dead mobs stop after it.
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive())
        {
            return;
        }
        // Decrements only while positive and fires on the step from 1 to 0, so a windup of 6 fires
        // on the sixth tick after it was set.
        if (shotWindup > 0 && --shotWindup == 0)
        {
            final LivingEntity target = getTarget();
            // The target is checked again because it may have died, hidden or changed during the
            // windup. A failed check drops the shot, and the goal's cooldown still runs.
            if (validTarget(target) && getSensing().hasLineOfSight(target))
            {
                final ScavengerProjectileEntity shot = new ScavengerProjectileEntity(
                        ModEntities.SCAVENGER_PROJECTILE,
                        level
                );
                final Vec3 forward = target.getEyePosition()
                        .subtract(getEyePosition())
                        .normalize();
                // The shot is placed 0.8 blocks toward the target from the eyes. launch() aims
                // from the shot's position, so setPos must come before it.
                shot.setPos(getEyePosition().add(forward.scale(0.8D)));
                shot.launch(this, target);
                level.addFreshEntity(shot);
                // Pitch varies between 0.75 and 0.95.
                playSound(
                        ModSounds.SCAVENGER_PROJECTILE_LAUNCH,
                        0.8F,
                        0.75F + random.nextFloat() * 0.2F
                );
            }
        }
    }

    @Override
    public boolean hurtServer(
            final ServerLevel level,
            final DamageSource source,
            final float amount
    )
    {
        final boolean damaged = super.hurtServer(level, source, amount);
        // The kick applies only when damage landed on a living mob and a direct entity caused it.
        if (!damaged || !isAlive() || source.getDirectEntity() == null)
        {
            return damaged;
        }

        final Entity direct = source.getDirectEntity();
        final Vec3 direction;
        // A moving projectile pushes along its flight direction; a slower one or a melee hit
        // pushes along the line from the attacker's eyes, or position, to this body's centre. The
        // 0.001 threshold avoids normalising a near-zero vector.
        if (direct instanceof Projectile && direct.getDeltaMovement().lengthSqr() > 0.001D)
        {
            direction = direct.getDeltaMovement().normalize();
        }
        else
        {
            final Vec3 origin = direct instanceof LivingEntity living
                    ? living.getEyePosition()
                    : direct.position();
            direction = getBoundingBox().getCenter().subtract(origin).normalize();
        }

        // Only the vertical part of the direction is used. A shot coming down at y = -0.5 gives
        // -0.24, pushing the body down; a hit from below pushes it up.
        final double impulse = Mth.clamp(direction.y * 0.48D, -0.45D, 0.45D);
        // Nearly horizontal hits, with |y| under about 0.052, cause no kick.
        if (Math.abs(impulse) > 0.025D)
        {
            setDeltaMovement(
                    getDeltaMovement().x,
                    Mth.clamp(getDeltaMovement().y + impulse, -0.55D, 0.55D),
                    getDeltaMovement().z
            );
            impactDriftTicks = 14;
            // These flags send the changed velocity to clients.
            needsSync = true;
            syncVelocity = true;
        }
        return damaged;
    }

    @Override
    public boolean canStandOnFluid(final FluidState state)
    {
        // Any non-empty fluid supports the mob, so it can hover over water and lava.
        return !state.isEmpty();
    }

    // Keeps the body floating above the ground, rising ahead of steps on the current steering path.
    private void hover()
    {
        // During impact drift, vertical speed decays by 10% each tick and fall distance is reset.
        if (impactDriftTicks > 0)
        {
            --impactDriftTicks;
            setDeltaMovement(getDeltaMovement().multiply(1.0D, 0.9D, 1.0D));
            resetFallDistance();
            return;
        }

        final Vec3 feet = position();
        // Ground is found by a ray from 0.2 above the feet to 5 below; fluids count as ground.
        final BlockHitResult ground = level().clip(new ClipContext(
                feet.add(0.0D, 0.2D, 0.0D),
                feet.add(0.0D, -5.0D, 0.0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                this
        ));
        // With no ground within 5 blocks, ground is taken as 3 below, so the desired height sits
        // 2.2 below the body and it sinks.
        final double groundY = ground.getType() == HitResult.Type.MISS
                ? getY() - 3.0D : ground.getLocation().y;
        double desired = groundY + HOVER_HEIGHT;

        if (steeringTarget != null)
        {
            final Vec3 direction = steeringTarget.subtract(feet)
                    .multiply(1.0D, 0.0D, 1.0D)
                    .normalize();
            // Probes 0.9, 1.6 and 2.35 blocks ahead along the steering direction so the body
            // starts rising before it reaches a step.
            for (final double ahead : new double[]{0.9D, 1.6D, 2.35D})
            {
                final Vec3 probe = feet.add(direction.scale(ahead));
                final BlockHitResult step = level().clip(new ClipContext(
                        probe.add(0.0D, 1.3D, 0.0D),
                        probe.add(0.0D, -2.0D, 0.0D),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.ANY,
                        this
                ));
                // Only surfaces at most 1.05 above the current ground count, so one-block steps
                // raise the target and walls do not. Ground at 64 and a step at 65 give max(64.8,
                // 65.8) = 65.8.
                if (step.getType() != HitResult.Type.MISS
                        && step.getLocation().y <= groundY + 1.05D)
                {
                    desired = Math.max(desired, step.getLocation().y + HOVER_HEIGHT);
                }
            }

            final double waypointY = steeringTarget.y + HOVER_HEIGHT;
            // Within 2 blocks horizontally (4 is squared) of a waypoint no more than 1.15 above
            // the body, the mob rises to the waypoint's hover height.
            if (steeringTarget.subtract(feet).horizontalDistanceSqr() < 4.0D
                    && waypointY - getY() <= 1.15D)
            {
                desired = Math.max(desired, waypointY);
            }
        }

        final double rise = Math.max(0.0D, desired - getY());
        // If rising would hit a ceiling, the current height is held. The box is shrunk by 0.01 so
        // surfaces it only touches do not count.
        if (rise > 0.0D && !level().noCollision(this,
                getBoundingBox().expandTowards(0.0D, rise, 0.0D).deflate(0.01D)))
        {
            desired = getY();
        }

        final double currentLift = getDeltaMovement().y;
        // A damped spring sets the lift: 0.04 per block of height error minus 0.4 times the
        // current lift, capped at ±0.014 per tick. One block low with no lift gives 0.04, clamped
        // to 0.014.
        final double acceleration = Mth.clamp((desired - getY()) * 0.04D - currentLift * 0.4D,
                -0.014D,
                0.014D);
        // The lift range is asymmetric, so the body sinks faster (down to -0.14) than it rises (up
        // to 0.09).
        final double lift = Mth.clamp(currentLift + acceleration, -0.14D, 0.09D);
        setDeltaMovement(getDeltaMovement().x, lift, getDeltaMovement().z);
        fallDistance = 0.0F;
    }

    @Override
    public void travel(final Vec3 input)
    {
        // Only a live, AI-driven, unmounted mob on the server computes lift; in other cases only
        // the existing velocity is applied.
        if (isAlive() && !isNoAi() && !isPassenger() && level() instanceof ServerLevel)
        {
            hover();
        }

        // Horizontal input is applied at factor 0.2, then horizontal speed keeps 80% per tick.
        // Vertical speed is untouched because hover() and the no-gravity setting control it.
        moveRelative(0.2F, input);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().multiply(0.8D, 1.0D, 0.8D));
    }

    private boolean validTarget(final LivingEntity target)
    {
        // The goal, the goal's start check and the shot release all use this same check, so
        // spectators and creative players are never shot at.
        return target != null
                && target.isAlive()
                && canAttack(target)
                && !target.isSpectator()
                && (!(target instanceof Player player) || !player.isCreative());
    }

    @Override
    protected SoundEvent getAmbientSound()
    {
        // While the mob moves horizontally, about one in three ambient sounds is the movement
        // sound.
        return getDeltaMovement().horizontalDistanceSqr() > 0.001D && random.nextInt(3) == 0
                ? ModSounds.SCAVENGER_MOVEMENT : ModSounds.SCAVENGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source)
    {
        return ModSounds.SCAVENGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound()
    {
        return ModSounds.SCAVENGER_DEATH;
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers)
    {
        // Blends between move and idle over 4 ticks, based on horizontal speed.
        controllers.add(new AnimationController<>("movement", 4, state ->
        {
            state.controller().setAnimation(
                    getDeltaMovement().horizontalDistanceSqr() > 0.001D ? MOVE : IDLE
            );
            return PlayState.CONTINUE;
        }));
        // This controller stays stopped until triggerAnim starts "shoot" from the goal.
        controllers.add(new AnimationController<>("combat", 0, state -> PlayState.STOP)
                .triggerableAnim("shoot", SHOOT));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return cache;
    }

    /**
     * Keeps the target between 6 and 16 blocks away and starts shots while it stays in sight.
     */
    private final class KeepDistanceGoal extends Goal
    {
        /**
         * Ticks until another shot may start, consecutive ticks with line of sight, and ticks
         * until the next movement decision.
         */
        private int cooldown;
        private int visibleTicks;
        private int repath;

        KeepDistanceGoal()
        {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse()
        {
            return validTarget(getTarget());
        }

        @Override
        public boolean canContinueToUse()
        {
            return canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick()
        {
            return true;
        }

        @Override
        public void start()
        {
            // The first shot comes at least 20 ticks after the goal starts.
            cooldown = 20;
            setAggressive(true);
        }

        @Override
        public void stop()
        {
            getNavigation().stop();
            setAggressive(false);
            // Stopping cancels any shot that is winding up.
            shotWindup = 0;
            visibleTicks = 0;
            repath = 0;
        }

        @Override
        public void tick()
        {
            final LivingEntity target = getTarget();
            if (!validTarget(target))
            {
                return;
            }

            final boolean visible = getSensing().hasLineOfSight(target);
            visibleTicks = visible ? visibleTicks + 1 : 0;
            getLookControl().setLookAt(target, 30.0F, 25.0F);
            if (cooldown > 0)
            {
                --cooldown;
            }

            // Movement is decided every 10 ticks; repath starts at 0, so the first tick decides.
            // Squared 36 and 196 mean 6 and 14 blocks: a target 10 blocks away that has been seen
            // for 8 ticks makes the mob hold still.
            if (--repath <= 0)
            {
                repath = 10;
                final double distance = distanceToSqr(target);
                if (distance < 36.0D)
                {
                    retreatFrom(target);
                }
                else if (distance > 196.0D || visibleTicks < 8)
                {
                    getNavigation().moveTo(target, 1.0D);
                }
                else
                {
                    getNavigation().stop();
                }
            }

            // A shot needs 8 ticks of continuous sight, range within 16 blocks (256 squared), no
            // cooldown and no pending windup.
            if (visibleTicks >= 8
                    && distanceToSqr(target) <= 256.0D
                    && cooldown == 0
                    && shotWindup == 0)
            {
                shotWindup = 6;
                // The cooldown of 55 to 70 ticks starts with the windup, so the 6 windup ticks
                // count toward it.
                cooldown = 55 + random.nextInt(16);
                // The animation starts now and the projectile appears 6 ticks later from tick().
                triggerAnim("combat", "shoot");
            }
        }

        private void retreatFrom(final LivingEntity target)
        {
            // Flattened to horizontal so the escape points stay at ground level.
            final Vec3 away = position().subtract(target.position())
                    .multiply(1.0D, 0.0D, 1.0D)
                    .normalize();
            // Tries 4.5 blocks straight away, then 60 degrees (1.0472 rad) to each side, and takes
            // the first reachable path at speed 1.2.
            for (final float angle : new float[]{0.0F, 1.0472F, -1.0472F})
            {
                final Vec3 escape = position().add(away.yRot(angle).scale(4.5D));
                final BlockPos destination = BlockPos.containing(
                        escape.x,
                        getY() - HOVER_HEIGHT + 0.2D,
                        escape.z
                );
                final Path path = getNavigation().createPath(destination, 0);
                if (path != null && path.canReach())
                {
                    getNavigation().moveTo(path, 1.2D);
                    return;
                }
            }

            // If none is reachable, falls back to a random spot up to 8 blocks across and 2 up
            // away from the target. A null result means no move, and the next try comes in 10
            // ticks.
            final Vec3 escape = DefaultRandomPos.getPosAway(
                    ScavengerEntity.this,
                    8,
                    2,
                    target.position()
            );
            if (escape != null)
            {
                getNavigation().moveTo(escape.x, escape.y, escape.z, 1.2D);
            }
        }
    }
}
