/*
 * Defines a hostile monster for a custom dimension that chases its target, strikes in two-cut claw
 * combos and makes short dashes to close in or back off. Its spawn rule combines biome, tide,
 * block light, floor block and population checks, and population crowding can skip the normal
 * despawn check. The private claw goal runs the fight on the server. Its tick chooses each tick
 * between steering straight at the target, following a path, starting a combo and dashing. Two
 * synced values, a dashing flag and a dash yaw, let clients show the dash animation and facing. A
 * thread-local marks the victim of the first cut so that knockback code can weaken the push on
 * that hit.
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

import evvomex.thesift.entity.ai.StalkerNavigation;
import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StalkerEntity extends Monster implements GeoEntity {

    public static final float MODEL_SCALE = 2.0F;
    public static final float WIDTH = 0.90999997F;
    public static final float HEIGHT = 2.375F;
    public static final float EYE_HEIGHT = 2.125F;

    private static final double MOVEMENT_SPEED = 0.35D;
    private static final double CHASE_SPEED = 1.20D;
    private static final double CLAW_REACH = 0.85D;
    public static final float CLAW_DAMAGE = 4.0F;
    public static final float LOW_HEALTH = 12.0F;

    /**
     * A combo lasts 8 goal ticks from its start, and the cuts land on ticks 4 and 8, so the second
     * cut falls on the tick the combo ends.
     */
    private static final int COMBO_LENGTH = 8;
    private static final int FIRST_CUT = 4;
    private static final int SECOND_CUT = 8;

    // Victim of the opening cut while it is being hurt; its knockback is reduced.
    private static final ThreadLocal<LivingEntity> FIRST_CLAW_TARGET = new ThreadLocal<>();
    /**
     * Synced so clients can pick the dash animation and hold the dash facing while the server
     * alone decides when the dash ends.
     */
    private static final EntityDataAccessor<Boolean> DASHING = SynchedEntityData.defineId(
            StalkerEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DASH_YAW = SynchedEntityData.defineId(
            StalkerEntity.class, EntityDataSerializers.FLOAT);
    private static final ResourceKey<DamageType> FOLLOWUP = ResourceKey.create(Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("the_sift", "stalker_followup"));

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation DASH = RawAnimation.begin().thenLoop("dash");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server-side countdown of the current dash, set to 7 when a dash starts.
     */
    private int dashTicks;
    /**
     * Makes the attribute upgrade in tick run only once per loaded entity instance.
     */
    private boolean defaultsChecked;

    public StalkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
        // The navigation here is the one createNavigation returns, because the Monster constructor
        // builds it.
        this.getNavigation().setCanFloat(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 35.0D)
                .add(Attributes.ATTACK_DAMAGE, CLAW_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 28.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        // In the corrupted biome a position scores minus its block light, so a light level of 0
        // scores 0 and beats a light level of 15, which scores -15; darker spots are preferred
        // when picking where to walk.
        if (level.getBiome(pos).is(TheSiftDimension.CORRUPTED_SIFT))
            return -level.getBrightness(LightLayer.BLOCK, pos);
        return super.getWalkTargetValue(pos, level);
    }

    public static boolean checkStalkerSpawnRules(
            EntityType<StalkerEntity> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        // Stalkers use the shared sculker rule with the scavenger flag off, which selects the
        // stalker population checks.
        return checkSculkerSpawnRules(level, reason, pos, random, false);
    }

    static boolean checkSculkerSpawnRules(
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random,
            boolean scavenger
    ) {
        BlockState floor = level.getBlockState(pos.below());
        boolean corrupted = level.getBiome(pos).is(TheSiftDimension.CORRUPTED_SIFT);
        // Natural and chunk-generation spawns are the ambient kind, and only those are limited by
        // the population checks and the no-sculk-floor rule below.
        boolean ambient = reason == EntitySpawnReason.NATURAL
                || reason == EntitySpawnReason.CHUNK_GENERATION;
        // Endure can only hold outside the corrupted biome, so corrupted spawns never take the
        // endure branches.
        boolean endure = !corrupted
                && SiftTides.tide(level.getLevel().getDefaultClockTime()) == SiftTides.Tide.ENDURE;
        // In order: not peaceful; the sift dimension; full block darkness in the corrupted biome,
        // or in any other biome during endure; ambient spawns outside the corrupted biome must not
        // stand on sculk; then one qualifying case out of four, which are corrupted, non-ambient
        // on sculk, a 1-in-8 roll in organic desert, or a 1-in-32 roll during endure; a sturdy
        // floor; a population check for ambient spawns; and no fluid in either block of the spawn
        // column. For example, a natural spawn in organic desert outside endure passes the random
        // case only once in 8 tries.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
                && (corrupted
                ? level.getBrightness(LightLayer.BLOCK, pos) == 0
                : !endure || level.getBrightness(LightLayer.BLOCK, pos) == 0)
                && (!ambient || corrupted || !floor.is(Blocks.SCULK))
                && (corrupted || floor.is(Blocks.SCULK) && !ambient
                || level.getBiome(pos).is(TheSiftDimension.ORGANIC_DESERT)
                && random.nextInt(8) == 0
                || endure && random.nextInt(32) == 0)
                && floor.isFaceSturdy(level, pos.below(), Direction.UP)
                && (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION
                || (endure
                ? scavenger
                ? SculkerPopulation.canSpawnScavenger(level, pos, true)
                : SculkerPopulation.canSpawnEndureStalker(level, pos)
                : scavenger
                ? SculkerPopulation.canSpawnScavenger(level, pos, false)
                : SculkerPopulation.canSpawn(level, pos, true)))
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty();
    }

    @Override
    public void checkDespawn() {
        // When despawnCrowded returns true, the normal despawn check is skipped for this call.
        if (!SculkerPopulation.despawnCrowded(this))
            super.checkDespawn();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(DASHING, false);
        data.define(DASH_YAW, 0.0F);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The claw goal claims MOVE and LOOK at priority 1, so while it runs the stroll and look
        // goals below cannot run.
        goalSelector.addGoal(1, new ClawAttackGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Arguments are a random check interval of 10, must see the target, and no reach
        // requirement; the selector then limits candidates to SifterFamily members.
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
    public boolean canAttack(LivingEntity target) {
        // The claw goal's valid() calls this method, so sculker family members are never fought
        // even if a target selector picks one.
        return !SculkerFamily.contains(target) && super.canAttack(target);
    }

    @Override
    protected boolean considersEntityAsAlly(Entity other) {
        return SculkerFamily.contains(other) || super.considersEntityAsAlly(other);
    }

    public boolean isDashing() {
        return entityData.get(DASHING);
    }

    @Override
    public void tick() {
        super.tick();
        // Checks run on the server only, since base attributes are not set on the client side.
        if (level() instanceof ServerLevel && !defaultsChecked) {
            defaultsChecked = true;
            // Bring base attributes that still hold earlier default values up to the current ones.
            AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
            // Only base values within 0.00001 of the listed figures are replaced, so any other
            // value set elsewhere is kept. Health also gains 5 points up to the new cap, for
            // example 28 of 30 becomes 33 of 35; an entity with zero health gets no heal.
            if (health != null && Math.abs(health.getBaseValue() - 30.0D) < 0.00001D) {
                health.setBaseValue(35.0D);
                if (getHealth() > 0.0F)
                    setHealth(Math.min(getMaxHealth(), getHealth() + 5.0F));
            }
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null && (Math.abs(speed.getBaseValue() - 0.28D) < 0.00001D
                    || Math.abs(speed.getBaseValue() - 0.38D) < 0.00001D))
                speed.setBaseValue(MOVEMENT_SPEED);
            AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null && (Math.abs(damage.getBaseValue() - 1.75D) < 0.00001D
                    || Math.abs(damage.getBaseValue() - 2.0D) < 0.00001D))
                damage.setBaseValue(CLAW_DAMAGE);
            AttributeInstance step = getAttribute(Attributes.STEP_HEIGHT);
            if (step != null && Math.abs(step.getBaseValue() - 0.6D) < 0.00001D)
                step.setBaseValue(1.0D);
        }
        // Facing is reapplied on both sides every dashing tick so that turning logic cannot rotate
        // the entity mid-dash.
        if (isDashing()) {
            faceDashDirection();
            // The server ends the dash after 7 ticks, or sooner once horizontal speed squared
            // drops below 0.01 (under 0.1 blocks per tick), for example on hitting a wall; the
            // flag change then reaches clients.
            if (level() instanceof ServerLevel && dashTicks > 0
                    && (--dashTicks == 0 || getDeltaMovement().horizontalDistanceSqr() < 0.01D)) {
                dashTicks = 0;
                entityData.set(DASHING, false);
            }
        }
    }

    private void faceDashDirection() {
        float yaw = entityData.get(DASH_YAW);
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        // Previous-tick rotations are set too, so the renderer does not turn the entity smoothly
        // from its old facing.
        yRotO = yaw;
        yBodyRotO = yaw;
        yHeadRotO = yaw;
        setXRot(0.0F);
    }

    public static double firstClawKnockbackStrength(LivingEntity recipient, double strength) {
        // Only the victim currently marked by a first cut gets 30% knockback, for example 0.4
        // becomes 0.12; any other recipient keeps the full strength.
        return FIRST_CLAW_TARGET.get() == recipient ? strength * 0.30D : strength;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new StalkerNavigation(this, level);
    }

    /**
     * Static form of the damage step in the goal's cut. A first cut marks the victim, while a
     * followup clears the mark so the victim takes full knockback. The earlier mark is put back in
     * the finally block, so a hurt call made while another is running does not lose the outer
     * mark, even if hurtServer throws. Returns whether hurtServer reported the hit as landing.
     */
    public static boolean clawContact(
            LivingEntity attacker,
            LivingEntity victim,
            ServerLevel server,
            DamageSource source,
            float damage,
            boolean followup
    ) {
        LivingEntity previous = FIRST_CLAW_TARGET.get();
        if (followup) FIRST_CLAW_TARGET.remove();
        else FIRST_CLAW_TARGET.set(victim);
        try {
            return victim.hurtServer(server, source, damage);
        } finally {
            if (previous == null) FIRST_CLAW_TARGET.remove();
            else FIRST_CLAW_TARGET.set(previous);
        }
    }

    public static DamageSource followupDamage(ServerLevel server, LivingEntity attacker) {
        // The lookups throw if the stalker_followup damage type is not in the registry.
        return new DamageSource(
                server.registryAccess()
                        .lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(FOLLOWUP),
                attacker
        );
    }

    private boolean withinClawReach(LivingEntity target) {
        return withinClawReach(target, CLAW_REACH);
    }

    private boolean withinClawReach(LivingEntity target, double reach) {
        AABB own = getBoundingBox();
        AABB other = target.getBoundingBox();
        // The vertical test allows a gap of up to 0.35 blocks above or below the entity's own box.
        if (other.minY > own.maxY + 0.35D || other.maxY < own.minY - 0.35D) return false;
        // Horizontal gaps between the two boxes are zero where they overlap on an axis. For
        // example, a gap of 0.5 on x and 0.6 on z gives 0.25 + 0.36 = 0.61, which is within a
        // reach of 0.85, since 0.85 squared is 0.7225.
        double dx = Math.max(0.0D, Math.max(own.minX - other.maxX, other.minX - own.maxX));
        double dz = Math.max(0.0D, Math.max(own.minZ - other.maxZ, other.minZ - own.maxZ));
        return dx * dx + dz * dz <= reach * reach;
    }

    private void dash(LivingEntity target, boolean retreat) {
        // Dashes only start from solid ground on land and when not riding; otherwise the call does
        // nothing, and callers still set the cooldown.
        if (!onGround() || isInWater() || isPassenger()) return;
        Vec3 direction = target.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        // When the target stands on the same spot, the look direction on the horizontal plane is
        // used so that normalize does not get a zero vector.
        if (direction.lengthSqr() < 0.001D)
            direction = getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        direction = direction.normalize().scale(retreat ? -1.0D : 1.0D);
        // Tests points 0.5 to 2.5 blocks along the dash line; any blocked box or missing sturdy
        // floor cancels the whole dash.
        for (int step = 1; step <= 5; step++) {
            Vec3 offset = direction.scale(step * 0.5D);
            BlockPos floor = BlockPos.containing(position().add(offset).add(0.0D, -0.1D, 0.0D));
            if (!level().noCollision(this, getBoundingBox().move(offset))
                    || !level().getBlockState(floor).isFaceSturdy(level(), floor, Direction.UP))
                return;
        }
        getNavigation().stop();
        // Retreats move a little faster (0.95) than lunges (0.85), and both get a 0.12 upward
        // boost.
        setDeltaMovement(direction.scale(retreat ? 0.95D : 0.85D).add(0.0D, 0.12D, 0.0D));
        needsSync = true;
        // Converts the direction to yaw with 0 facing +Z. For example, a direction of (0, 0, 1)
        // gives atan2 of 90 degrees, minus 90, which is 0.
        entityData.set(DASH_YAW, (float) (Math.atan2(direction.z, direction.x) * 180.0D / Math.PI) - 90.0F);
        faceDashDirection();
        dashTicks = 7;
        entityData.set(DASHING, true);
        playSound(ModSounds.STALKER_DASH, 0.8F, 1.0F);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.STALKER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.STALKER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.STALKER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(ModSounds.STALKER_STEP, 0.35F, 1.0F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Priority is dash, then movement (run while aggressive, walk otherwise), then idle, with
        // a 3-tick blend between them.
        controllers.add(new AnimationController<>("movement", 3, state -> {
            state.controller().setAnimation(isDashing() ? DASH
                    : state.isMoving() ? isAggressive() ? RUN : WALK : IDLE);
            return PlayState.CONTINUE;
        }));
        // Stays stopped until the goal fires triggerAnim("combat", "attack") when a combo begins.
        controllers.add(new AnimationController<>("combat", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private final class ClawAttackGoal extends Goal {
        private LivingEntity victim;
        /**
         * -1 means no combo is running; values 0 to 8 count goal ticks into the current combo.
         */
        private int comboTick = -1;
        /**
         * Neither cooldown is reset by stop, so both carry over when the goal restarts.
         */
        private int attackCooldown;
        private int dashCooldown;
        /**
         * Ticks left before the next path request; 0 makes the next fallback request a path at
         * once.
         */
        private int repathTicks;
        private boolean firstConnected;

        ClawAttackGoal() {
            // Claiming MOVE and LOOK keeps the lower-priority stroll and look goals from steering
            // the entity during combat.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Combo timing counts goal ticks, so the goal must tick every game tick for the cuts
            // to land 4 and 8 ticks after the start.
            return true;
        }

        private boolean valid(LivingEntity target) {
            return target != null && target.isAlive() && !target.isSpectator()
                    && canAttack(target)
                    && (!(target instanceof Player player) || !player.isCreative());
        }

        @Override
        public boolean canUse() {
            return valid(getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            setAggressive(true);
        }

        @Override
        public void stop() {
            setAggressive(false);
            getNavigation().stop();
            victim = null;
            comboTick = -1;
            firstConnected = false;
            repathTicks = 0;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (!valid(target)) return;
            // Cooldowns count down before the dashing check, so time spent dashing still counts
            // toward them.
            if (attackCooldown > 0) attackCooldown--;
            if (dashCooldown > 0) dashCooldown--;
            if (isDashing()) return;

            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // During a combo the entity keeps closing in and repaths every 2 ticks. A low-health
            // stalker (12 or less) then dashes away once the combo ends.
            if (comboTick >= 0) {
                pursue(target, getSensing().hasLineOfSight(target), 2);
                comboTick++;
                if (comboTick == FIRST_CUT || comboTick == SECOND_CUT)
                    cut(comboTick == SECOND_CUT);
                if (comboTick >= COMBO_LENGTH) {
                    comboTick = -1;
                    victim = null;
                    repathTicks = 0;
                    if (getHealth() <= LOW_HEALTH) {
                        dash(target, true);
                        dashCooldown = 45;
                    }
                }
                return;
            }

            double distance = distanceToSqr(target);
            boolean visible = getSensing().hasLineOfSight(target);
            // A combo starts only within 0.60 blocks, tighter than the 0.85 hit reach, so a victim
            // that backs off a little can still be hit. The 30-tick cooldown runs from the start
            // of the combo.
            if (withinClawReach(target, 0.60D) && visible && attackCooldown == 0) {
                pursue(target, visible, 2);
                victim = target;
                comboTick = 0;
                firstConnected = false;
                attackCooldown = 30;
                triggerAnim("combat", "attack");
            } else if (visible && withinClawReach(target, 0.20D)) {
                getNavigation().stop();
            } else {
                pursue(target, visible, 6);
                // A healthy stalker lunges when the target is visible and 3 to 7 blocks away
                // (squared distance 9 to 49). The 60-tick cooldown is set even if dash found the
                // way blocked.
                if (getHealth() > LOW_HEALTH && dashCooldown == 0
                        && distance >= 9.0D && distance <= 49.0D && visible) {
                    dash(target, false);
                    dashCooldown = 60;
                }
            }
        }

        private void pursue(LivingEntity target, boolean visible, int interval) {
            // One step is 0.35 blocks on the horizontal plane toward the target; it is used only
            // to probe the ground and space just ahead.
            Vec3 step = target.position().subtract(position())
                    .multiply(1.0D, 0.0D, 1.0D)
                    .normalize()
                    .scale(MOVEMENT_SPEED);
            BlockPos support = BlockPos.containing(
                    position().add(step).add(0.0D, -0.1D, 0.0D));
            // Steers straight at the target without a path when it is visible, within 8 blocks,
            // between 1.5 blocks below and 0.5 blocks above, the space one step ahead is clear,
            // and there is a sturdy floor at that step or one block lower.
            if (visible && distanceToSqr(target) < 64.0D
                    && target.getY() - getY() < 0.5D
                    && target.getY() - getY() > -1.5D
                    && level().noCollision(StalkerEntity.this,
                    getBoundingBox().expandTowards(step).deflate(0.01D))
                    && (level().getBlockState(support).isFaceSturdy(level(), support, Direction.UP)
                    || level().getBlockState(support.below())
                    .isFaceSturdy(level(), support.below(), Direction.UP))) {
                getNavigation().stop();
                getMoveControl().setWantedPosition(
                        target.getX(), target.getY(), target.getZ(), CHASE_SPEED);
                // Resets so that the next time steering is refused, a path is requested right
                // away.
                repathTicks = 0;
                return;
            }
            if (--repathTicks <= 0) {
                repathTicks = interval;
                getNavigation().moveTo(target, CHASE_SPEED);
            }
            // When a path has finished within 4 blocks of a visible target, direct steering covers
            // the last stretch.
            if (visible && distanceToSqr(target) < 16.0D && getNavigation().isDone())
                getMoveControl().setWantedPosition(
                        target.getX(), target.getY(), target.getZ(), CHASE_SPEED);
        }

        private void cut(boolean followup) {
            StalkerEntity.this.playSound(
                    ModSounds.STALKER_ATTACK, 0.8F, 0.95F + random.nextFloat() * 0.1F);
            // The cut deals no damage unless the combo's victim is still valid, is still the
            // current target and is in sight.
            if (!valid(victim) || victim != getTarget()
                    || !getSensing().hasLineOfSight(victim)) return;
            if (!withinClawReach(victim)) return;
            ServerLevel server = (ServerLevel) level();
            // The second cut uses the followup damage type only if the first cut landed; otherwise
            // both cuts are ordinary mob attacks.
            DamageSource source = followup && firstConnected
                    ? new DamageSource(
                    server.registryAccess()
                            .lookupOrThrow(Registries.DAMAGE_TYPE)
                            .getOrThrow(FOLLOWUP),
                    StalkerEntity.this
            )
                    : damageSources().mobAttack(StalkerEntity.this);
            LivingEntity previous = FIRST_CLAW_TARGET.get();
            if (followup) FIRST_CLAW_TARGET.remove();
            else FIRST_CLAW_TARGET.set(victim);
            boolean connected;
            try {
                // Deals the CLAW_DAMAGE constant itself rather than reading the ATTACK_DAMAGE
                // attribute.
                connected = victim.hurtServer(server, source, CLAW_DAMAGE);
            } finally {
                if (previous == null) FIRST_CLAW_TARGET.remove();
                else FIRST_CLAW_TARGET.set(previous);
            }
            // Only the first cut records whether it landed, and the second cut reads that result
            // when choosing its damage type.
            if (!followup)
                firstConnected = connected;
        }
    }
}
