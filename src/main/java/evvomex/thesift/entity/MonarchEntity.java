/*
 * Runs a two-bodied boss mob: a parent that changes behaviour at health thresholds, and a weaker
 * echo of the same class that the parent spawns once. Each server tick while alive and AI-driven,
 * tick picks a target, reacts to a newly reached phase, and dispatches on the synced action id to
 * a state routine: rising, volleys, dives, grounded melee, ranged kiting, splitting or terrain
 * escape. changeAction is the single switch between states and clears the per-action fields.
 * Walking goes through a stripped-down MoveControl and through routes checked against the full
 * body. Flight sets velocity directly. Summons are tracked as slots, parent and echo are linked by
 * UUIDs plus a command-storage flag, and all of this state is saved and restored.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import evvomex.thesift.entity.ai.MonarchNavigation;
import evvomex.thesift.fluid.IchorRegeneration;
import evvomex.thesift.fluid.IchorWaterlogging;
import evvomex.thesift.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One class serves both the parent monarch and its echo. isEcho compares the entity type, and
 * health, damage, shockwave strength, claw cooldowns, experience, the boss bar name and the death
 * sound all branch on it.
 */
public final class MonarchEntity extends Monster implements GeoEntity {
    public static final float MODEL_SCALE = 2.0F;
    public static final float WIDTH = 1.45F;
    public static final float HEIGHT = 4.8125F;
    public static final float EYE_HEIGHT = 4.5F;
    /**
     * Experience granted by the parent; the constructor sets the echo's reward to zero.
     */
    public static final int EXPERIENCE = 441;
    public static final int BOSS_BAR_COLOR = 0x4FA789;

    /**
     * Base movement attribute. The move control multiplies it by the speed modifier of each
     * request, e.g. 0.27 × 1.1 = 0.297 while chasing.
     */
    private static final double MOVEMENT_SPEED = 0.27D;
    private static final double CHASE_SPEED = 1.1D;
    /**
     * Chase modifier that pursue uses once phase() reaches 4, giving 0.27 × 1.3 = 0.351.
     */
    private static final double DESPERATE_CHASE_SPEED = 1.3D;

    /**
     * Action ids held in the synced ACTION value. readAdditionalSaveData accepts only 0 to 14, so
     * an id outside that range would load as MELEE.
     */
    public static final int OPENING_RISE = 0;
    public static final int OPENING_VOLLEY = 1;
    public static final int DIVE_WINDUP = 2;
    public static final int DIVE = 3;
    public static final int MELEE = 4;
    public static final int SPLIT_RISE = 5;
    public static final int ECHO_HOVER = 6;
    public static final int ECHO_WAIT = 7;
    public static final int CYCLE_RISE = 8;
    public static final int CYCLE_VOLLEY = 9;
    public static final int RANGED = 10;
    public static final int LAND = 11;
    public static final int SPLITTING = 12;
    public static final int ECHO_FORM = 13;
    public static final int ESCAPE = 14;

    /**
     * Current action id. It is synced so the client-side movement controller can pick its clip,
     * and it is written only by the constructor and changeAction.
     */
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(
        MonarchEntity.class,
        EntityDataSerializers.INT
    );
    /**
     * True while a ground dash runs. It only selects the dash clip and is cleared by changeAction,
     * by withdrawFromShelter, when a dash turns into claws and when a dash ends.
     */
    private static final EntityDataAccessor<Boolean> DASHING = SynchedEntityData.defineId(
        MonarchEntity.class,
        EntityDataSerializers.BOOLEAN
    );

    /**
     * Looped clips drive the movement controller. The play-and-hold clips keep their last pose
     * through the whole windup or dive, and the single-play clips are fired through triggerAnim.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation DASH = RawAnimation.begin().thenLoop("dash");
    private static final RawAnimation DIVE_ANIM = RawAnimation.begin().thenPlayAndHold(
        "dive"
    );
    private static final RawAnimation WINDUP = RawAnimation.begin().thenPlayAndHold(
        "dive_windup"
    );
    private static final RawAnimation CLAW = RawAnimation.begin().thenPlay("claw");
    private static final RawAnimation SHOOT = RawAnimation.begin().thenPlay("shoot");
    private static final RawAnimation SPLIT = RawAnimation.begin().thenPlay("split");
    private static final RawAnimation EMERGE = RawAnimation.begin().thenPlay("emerge");
    private static final RawAnimation WING_GUARD =
        RawAnimation.begin().thenPlay("wing_guard");
    /**
     * Key of a command-storage compound that maps a parent's UUID string to true when that parent
     * dies while its echo is still undefeated. An echo that was unloaded at the time can still
     * learn of the death.
     */
    private static final Identifier DEAD_OWNERS = Identifier.fromNamespaceAndPath(
        "the_sift",
        "monarch_echo_links"
    );

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Boss bar with a fresh random id per instance. updateBoss refreshes its name, colour,
     * progress and visibility every server tick, and its viewers follow startSeenByPlayer and
     * stopSeenByPlayer.
     */
    private final ServerBossEvent boss = new ServerBossEvent(
        UUID.randomUUID(),
        Component.translatable("entity.the_sift.monarch"),
        BossEvent.BossBarColor.WHITE,
        BossEvent.BossBarOverlay.PROGRESS
    );
    /**
     * Ticks spent in the current action. changeAction zeroes it and tick increments it before
     * dispatch, so the first dispatch of an action always sees 1.
     */
    private int actionTicks;
    /**
     * Highest phase already reacted to. tick acts only when phase() rises above it, so healing
     * back across a threshold never repeats a transition.
     */
    private int phaseSeen;
    /**
     * Projectiles fired in the current volley, compared against 3 in the opening volley and 5 in a
     * cycle volley.
     */
    private int shots;
    private int attackCooldown;
    /**
     * Claw swing progress: 0 when idle, 1 after beginClaws, hits at 5 and 9, and the swing ends at
     * 15.
     */
    private int clawTick;
    private int dashTicks;
    /**
     * Ticks until a ground dash may start. It begins at 60, so a fresh monarch cannot dash right
     * away.
     */
    private int dashCooldown = 60;
    private int shotCooldown;
    /**
     * Set once the echo has joined the level. It stops phase 1 from splitting again and stops
     * spawnEcho from creating a second echo.
     */
    private boolean splitOnce;
    /**
     * Set when the echo is found dead or missing, or by the echo's own die. The parent then leaves
     * ECHO_HOVER, and die skips the cross-death link.
     */
    private boolean echoDefeated;
    private boolean firstClawConnected;
    /**
     * Entity locked in when a swing starts; both hits test this one rather than whatever the
     * target is by then.
     */
    private LivingEntity clawVictim;
    /**
     * Link from parent to echo. The echo holds the reverse link in ownerId, which the parent sets
     * before spawning it.
     */
    private UUID echoId;
    private UUID ownerId;
    /**
     * Absolute height that ascend and the ranged take-off climb toward; clearFlightHeight keeps it
     * under any ceiling.
     */
    private double flightY;
    /**
     * Start and end of the eased split movement followed by separate. spawnEcho gives the parent
     * and the echo separate paths.
     */
    private Vec3 splitOrigin = Vec3.ZERO;
    private Vec3 splitDestination = Vec3.ZERO;
    // Ticks until pursuit asks the navigator for a new route.
    private int repathTicks;
    /**
     * Ticks until withdrawFromShelter checks reachability again; each check resets it to 12.
     */
    private int shelterCheckTicks;
    private int withdrawalTicks;
    private boolean shelteredTarget;
    /**
     * Standing spot the sheltered monarch is heading for, kept for withdrawalTicks ticks. Null
     * makes tacticalMovement search again.
     */
    private Vec3 withdrawalPoint;
    /**
     * Result of the last findMeleeApproach: the spot to stand on, plus the body-checked path to it
     * when a straight walk was not possible.
     */
    private Vec3 approachPoint;
    private Path approachPath;
    /**
     * Consecutive failed and successful reachability checks. Each resets the other, and two in a
     * row switch the sheltered stance on or off.
     */
    private int unreachableChecks;
    private int reachableChecks;
    /**
     * Either 1 or -1. It mirrors the candidate angles in tacticalMovement and flips when no
     * withdrawal spot is found.
     */
    private int orbitDirection = 1;
    /**
     * Point that the dive and the LAND glide head for. It is fixed when the windup starts, so the
     * dive does not track a moving target.
     */
    private Vec3 committedDive = Vec3.ZERO;
    /**
     * Per-tick velocity of the current dive or ground dash.
     */
    private Vec3 dashVelocity = Vec3.ZERO;
    /**
     * Last known block of the echo. It tells a missing echo in a loaded chunk apart from one whose
     * chunk is not loaded.
     */
    private BlockPos echoPosition = BlockPos.ZERO;
    // Ticks after loading before a missing summon or echo in a loaded chunk
    // counts as gone.
    private int loadGrace = 60;
    // Terrain escape state.
    private int stuckTicks;
    private int escapeCooldown;
    private int escapeStage;
    /**
     * Action to resume after an escape; only MELEE or RANGED is ever stored here.
     */
    private int escapeReturnAction = MELEE;
    private int basinTicks;
    /**
     * Distance to the target at the last tick that counted as progress. basinTicks grows while the
     * monarch stands lower or in ichor without beating it by two blocks.
     */
    private double bestEscapeGap = Double.MAX_VALUE;
    private Vec3 escapeProgress;
    /**
     * Chosen escape landing, and the crossing height above it (landing height plus 0.7).
     */
    private Vec3 escapeLanding = Vec3.ZERO;
    private double escapeLiftY;
    /**
     * Pending summoning projectiles and the mobs they became. Its size caps further summoning
     * shots at 2 during ECHO_HOVER and 4 in cycle volleys.
     */
    private final List<SummonSlot> summons = new ArrayList<>();

    /**
     * While projectile is true, id names the summoning projectile in flight. resolveSummon swaps
     * in the spawned mob's id and clears the flag. pos is the last known block, used when the
     * entity cannot be found.
     */
    private static final class SummonSlot {
        UUID id;
        BlockPos pos;
        boolean projectile;

        SummonSlot(UUID id, BlockPos pos, boolean projectile) {
            this.id = id;
            this.pos = pos;
            this.projectile = projectile;
        }
    }

    /**
     * Both the monarch and echo entity types construct this class. The echo starts in MELEE with
     * no experience, and required persistence keeps either one from despawning.
     */
    public MonarchEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        xpReward = type == ModEntities.MONARCH_ECHO ? 0 : EXPERIENCE;
        if (type == ModEntities.MONARCH_ECHO) {
            entityData.set(ACTION, MELEE);
        }
        setPersistenceRequired();
        // Stripped-down move control: it only turns toward the wanted point and sets walking
        // speed, and issues no jump, relying on the step height of 1.0. Each request is consumed
        // by switching back to WAIT, so navigation must renew it every tick and a direct
        // setWantedPosition call lasts one tick.
        moveControl = new MoveControl(this) {
            @Override
            public void tick() {
                if (operation == MoveControl.Operation.MOVE_TO) {
                    operation = MoveControl.Operation.WAIT;
                    double dx = wantedX - getX(), dz = wantedZ - getZ();
                    // Closer than about 0.12 blocks horizontally (0.015 squared), the point counts
                    // as reached and the speed falls to zero.
                    if (dx * dx + dz * dz > 0.015D) {
                        // atan2 gives the angle from the +X axis, and subtracting 90 degrees
                        // converts it to Minecraft yaw, where 0 faces +Z. The body turns at most
                        // 35 degrees per tick.
                        float yaw =
                            (float) (Mth.atan2(dz, dx) *
                                180.0D / Math.PI) -
                            90.0F;
                        setYRot(rotlerp(getYRot(), yaw, 35.0F));
                        setSpeed(
                            (float) (speedModifier *
                                getAttributeValue(Attributes.MOVEMENT_SPEED))
                        );
                        return;
                    }
                }
                setSpeed(0.0F);
            }
        };
        // With floating on and zero malus, water and lava cost the same as ordinary ground in
        // route planning.
        getNavigation().setCanFloat(true);
        setPathfindingMalus(PathType.WATER, 0.0F);
        setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        setPathfindingMalus(PathType.LAVA, 0.0F);
    }

    /**
     * Parent stats are 400 health and 8 attack damage; the echo gets 100 and 5, and both share the
     * remaining attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return attributes(400.0D, 8.0D);
    }

    public static AttributeSupplier.Builder createEchoAttributes() {
        return attributes(100.0D, 5.0D);
    }

    private static AttributeSupplier.Builder attributes(
        double health,
        double damage
    ) {
        // Step height 1.0 lets the walking body climb single blocks, since the custom move control
        // never jumps.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, health)
            .add(Attributes.ATTACK_DAMAGE, damage)
            .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
            .add(Attributes.FOLLOW_RANGE, 64.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
            .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new parent starts in OPENING_RISE; the constructor switches echoes to MELEE.
        builder.define(ACTION, OPENING_RISE);
        builder.define(DASHING, false);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new MonarchNavigation(this, level);
    }

    /**
     * Lets the navigator plan deliberate descents far deeper than the usual
     * mob limit.
     */
    @Override
    public int getMaxFallDistance() {
        return 32;
    }

    /**
     * While touching ichor and not flying, the monarch swims with damped,
     * bounded motion: it rises when it is heading upward, pushing against a
     * wall or submerged to the eyes, and otherwise sinks slowly.
     */
    @Override
    public void travel(Vec3 input) {
        if (!isNoGravity() && IchorRegeneration.isTouching(this)) {
            moveRelative(0.1F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            // Grouped as (moving or still navigating) and (goal more than 0.05 above or pressing a
            // wall), or eyes in a water-tagged fluid.
            boolean wantsUp =
                (getSpeed() > 0.01F || !getNavigation().isDone()) &&
                    (getMoveControl().getWantedY() > getY() + 0.05D ||
                        horizontalCollision) ||
                isEyeInFluid(FluidTags.WATER);
            // Rising speed builds as 0.09, 0.162, 0.220, 0.266 and is then capped at 0.30. Sinking
            // from rest goes -0.02, -0.036 and settles at -0.1, the fixed point of y × 0.8 - 0.02.
            double vertical = wantsUp
                ? Math.min(0.30D, motion.y * 0.80D + 0.09D)
                : motion.y * 0.80D - 0.02D;
            setDeltaMovement(
                motion.x * 0.90D,
                vertical,
                motion.z * 0.90D
            );
            // Swimming never accumulates fall distance.
            resetFallDistance();
            return;
        }
        super.travel(input);
    }

    @Override
    protected void registerGoals() {
        // Retaliation outranks the nearest-player search. tick also replaces any invalid target
        // with the nearest valid player on its own.
        targetSelector.addGoal(
            1,
            new HurtByTargetGoal(this)
        );
        targetSelector.addGoal(
            2,
            new NearestAttackableTargetGoal<>(this, Player.class, false)
        );
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.MONARCH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.MONARCH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Only the echo uses the normal death sound; die broadcasts the parent's death sound to
        // every player instead.
        return isEcho() ? ModSounds.MONARCH_DEATH : null;
    }

    @Override
    public float getVoicePitch() {
        // 80% of the usual random voice pitch; die reuses this value for the broadcast.
        return super.getVoicePitch() * 0.80F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Steps are only heard while the monarch is on the ground, not in flight.
        if (!isFlying()) playSound(
            ModSounds.MONARCH_STEP,
            0.5F,
            0.8F
        );
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isAffectedByPotions() {
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return false;
    }

    @Override
    public boolean hurtServer(
        ServerLevel server,
        DamageSource source,
        float amount
    ) {
        // Fire, fall, magic and indirect-magic damage are refused outright and report no hit; all
        // other damage goes through normal handling.
        return source.is(DamageTypeTags.IS_FIRE) ||
            source.is(DamageTypeTags.IS_FALL) ||
            source.is(DamageTypes.MAGIC) ||
            source.is(DamageTypes.INDIRECT_MAGIC)
            ? false
            : super.hurtServer(server, source, amount);
    }

    /**
     * Blocks an incoming arrow with a wing guard on a random half of hits.
     */
    public boolean blockIncomingArrow() {
        if (!isAlive() || !random.nextBoolean()) return false;
        triggerAnim("guard", "wing_guard");
        playSound(
            SoundEvents.SHIELD_BLOCK.value(),
            1.0F,
            0.7F
        );
        return true;
    }

    @Override
    public ProjectileDeflection deflection(Projectile projectile) {
        // Only arrows can be reversed; other projectiles, and arrows that lose the roll, get the
        // default deflection.
        return projectile instanceof AbstractArrow && blockIncomingArrow()
            ? ProjectileDeflection.REVERSE
            : super.deflection(projectile);
    }

    public boolean isEcho() {
        return getType() == ModEntities.MONARCH_ECHO;
    }

    public int action() {
        return entityData.get(ACTION);
    }

    /**
     * Maps the health fraction to phases 0 to 4 at 75%, 50%, 25% and 10%, with each threshold
     * inclusive. With 400 max health, 190 gives 0.475 and so phase 2, and exactly 100 gives phase
     * 3. Echoes always report 0.
     */
    public int phase() {
        if (isEcho()) return 0;
        float frac = getHealth() / getMaxHealth();
        return frac <= 0.10F
            ? 4
            : frac <= 0.25F ? 3 : frac <= 0.50F ? 2 : frac <= 0.75F ? 1 : 0;
    }

    /**
     * Every action counts as flying except MELEE and a grounded RANGED. This decides the movement
     * clip, the facing turn rate, step sounds and fall-distance resets.
     */
    public boolean isFlying() {
        int current = action();
        return (
            current != MELEE && current != RANGED ||
            (current == RANGED && !onGround())
        );
    }

    /**
     * Counts tracked slots, including projectiles that have not landed yet.
     */
    public int activeSummons() {
        return summons.size();
    }

    public UUID echoUuid() {
        return echoId;
    }

    /**
     * SculkerFamily members are neither attacked nor treated as enemies; valid applies the same
     * exclusion when picking targets.
     */
    @Override
    public boolean canAttack(LivingEntity other) {
        return (
            !SculkerFamily.contains(other) && super.canAttack(other)
        );
    }

    @Override
    protected boolean considersEntityAsAlly(Entity other) {
        return (
            SculkerFamily.contains(other) ||
            super.considersEntityAsAlly(other)
        );
    }

    /**
     * The parent drops experience even without a player kill; the echo's reward is zero anyway.
     */
    @Override
    protected boolean isAlwaysExperienceDropper() {
        return !isEcho();
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // Refreshing before adding the player means a new viewer sees the current name and health
        // at once.
        super.startSeenByPlayer(player);
        updateBoss();
        boss.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        boss.removePlayer(player);
    }

    private void updateBoss() {
        boss.setName(
            Component.translatable(
                isEcho() ? "entity.the_sift.monarch_echo" : "entity.the_sift.monarch"
            )
        );
        boss.setColor(BossEvent.BossBarColor.WHITE);
        // Progress is the health fraction, clamped to the bar's 0 to 1 range.
        boss.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
        boss.setVisible(isAlive());
    }

    /**
     * Target filter used throughout: alive, in this level, not spectating, not a creative player
     * and not a SculkerFamily member. Null counts as invalid, so callers can pass getTarget()
     * directly.
     */
    private boolean valid(LivingEntity target) {
        return (
            target != null &&
            target.isAlive() &&
            target.level() == level() &&
            !target.isSpectator() &&
            (!(target instanceof Player p) || !p.isCreative()) &&
            !SculkerFamily.contains(target)
        );
    }

    /**
     * Clears every per-action counter, any dash or claw in progress, navigation and velocity, and
     * turns gravity off for every action except MELEE and RANGED. Cooldowns, flightY and the dive
     * point survive. A caller that wants an airborne RANGED must set no-gravity again afterwards,
     * as tick, ranged and readAdditionalSaveData do.
     */
    private void changeAction(int value) {
        entityData.set(ACTION, value);
        actionTicks = 0;
        shots = 0;
        shotCooldown = 0;
        shelterCheckTicks = 0;
        shelteredTarget = false;
        withdrawalPoint = null;
        withdrawalTicks = 0;
        unreachableChecks = 0;
        reachableChecks = 0;
        approachPoint = null;
        approachPath = null;
        dashTicks = 0;
        entityData.set(DASHING, false);
        clawTick = 0;
        clawVictim = null;
        firstClawConnected = false;
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(value != MELEE && value != RANGED);
        resetFallDistance();
    }

    /**
     * The height is computed before switching, so ascend starts with a target ten blocks up,
     * lowered below any ceiling.
     */
    private void rise(int action) {
        flightY = clearFlightHeight(10.0D);
        changeAction(action);
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server only; clients just animate from the synced action.
        if (!(level() instanceof ServerLevel server)) return;
        updateBoss();
        if (!isAlive() || isNoAi()) return;
        // loadGrace counts down from 60 after spawning or loading. Until it reaches zero, summons
        // or an echo that cannot be found are not yet treated as gone.
        if (loadGrace > 0) --loadGrace;
        // An echo whose owner died dies with it and skips the rest of the tick.
        if (isEcho() && ownerId != null && ownerDied(server)) {
            dieWithOwner(server);
            return;
        }
        refreshSummons(server);
        // Whenever the current target fails valid, it is replaced by the nearest valid player
        // within 64 blocks, or by null if there is none.
        if (!valid(getTarget())) setTarget(
            server.getNearestPlayer(
                getX(),
                getY(),
                getZ(),
                64.0D,
                p ->
                    p instanceof LivingEntity living && valid(living)
            )
        );
        LivingEntity target = getTarget();
        int phase = phase();
        // Each new phase acts once, and the change waits while escaping. Phase 1 splits unless
        // already split, phase 2 starts volley cycles, phase 3 switches to ranged play (airborne
        // if in the air), and phase 4 dives from the air or fights on foot. Skipping thresholds
        // runs only the branch for the new phase, so a hit from phase 0 straight to 2 skips the
        // split.
        if (
            !isEcho() && phase > phaseSeen && action() != ESCAPE
        ) {
            phaseSeen = phase;
            if (phase == 1 && !splitOnce) rise(SPLIT_RISE);
            else if (phase == 2) rise(CYCLE_RISE);
            else if (phase == 3) {
                changeAction(RANGED);
                setNoGravity(!onGround());
            } else if (phase == 4) {
                if (!onGround()) beginDive(target);
                else changeAction(MELEE);
            }
        }
        // Cooldowns count down before the action runs, so a cooldown of 12 set this tick allows
        // the next claw on the 12th following tick.
        if (attackCooldown > 0) --attackCooldown;
        if (dashCooldown > 0) --dashCooldown;
        ++actionTicks;
        if (isFlying()) resetFallDistance();
        setAggressive(valid(target));
        if (valid(target)) {
            getLookControl().setLookAt(target, 35.0F, 30.0F);
            // Flying actions also turn the body toward the target, except the dive, which faces
            // its committed point.
            if (isFlying() && action() != DIVE) face(target.position());
        } else if (action() == MELEE) getNavigation().stop();
        switch (action()) {
            case OPENING_RISE, SPLIT_RISE, CYCLE_RISE -> ascend(server, target);
            // Fires up to three summoning shots, due at 15, 33 and 51 ticks. A failed spawn is
            // retried the next tick, because shots counts only successes. The dive waits until no
            // summoning projectile is still pending.
            case OPENING_VOLLEY -> {
                hover();
                if (
                    valid(target) &&
                    shots < 3 &&
                    actionTicks >= 15 + shots * 18 &&
                    shoot(server, target, true)
                ) ++shots;
                if (
                    shots >= 3 &&
                    summons.stream().noneMatch(s -> s.projectile)
                ) beginDive(target);
            }
            // Holds still for 6 ticks, then launches at 1.9 blocks per tick; a point 19 blocks
            // away is reached in about 10 ticks, and the 35-tick limit caps the dive at 66.5
            // blocks.
            case DIVE_WINDUP -> {
                setDeltaMovement(Vec3.ZERO);
                if (actionTicks >= 6) {
                    changeAction(DIVE);
                    dashVelocity =
                        committedDive.subtract(position()).normalize().scale(1.9D);
                }
            }
            case DIVE -> {
                face(committedDive);
                setDeltaMovement(dashVelocity);
                dashTrail(server, dashVelocity);
                // The dive ends on reaching its point, hitting terrain or
                // running out of time.
                if (
                    position().distanceToSqr(committedDive) < 2.4D ||
                    verticalCollision ||
                    horizontalCollision ||
                    actionTicks >= 35
                ) {
                    // Every dive ends in melee, with attackCooldown set to 12 so the first claw
                    // comes a little after landing.
                    impact(server);
                    changeAction(MELEE);
                    attackCooldown = 12;
                }
            }
            case MELEE -> {
                if (valid(target)) melee(server, target);
                // Phase 2 alternates a stretch of melee with another mid-air
                // volley.
                if (!isEcho() && phase == 2 && !shelteredTarget && actionTicks >= 170) {
                    rise(CYCLE_RISE);
                }
            }
            case SPLITTING -> split(server, target);
            // The echo glides apart from its parent over 28 ticks, then dives at its target.
            case ECHO_FORM -> {
                separate(28);
                if (actionTicks >= 28) beginDive(target);
            }
            case ESCAPE -> terrainEscape();
            // The parent hovers while its echo fights, firing summoning shots every 25 ticks at a
            // valid target while fewer than 2 slots are tracked. shotCooldown keeps counting down
            // while capped, so a shot goes out as soon as a slot frees.
            case ECHO_HOVER -> {
                hover();
                Entity selectedEcho =
                    echoId == null ? null : server.getEntity(echoId);
                if (selectedEcho != null) echoPosition = selectedEcho.blockPosition();
                // The echo counts as defeated if it is loaded and dead, or if it cannot be found
                // after the load grace while the chunk at its last position is loaded. An echo in
                // an unloaded chunk is waited for.
                if (
                    !echoDefeated &&
                    (
                        selectedEcho instanceof LivingEntity living &&
                            !living.isAlive() ||
                        (
                            selectedEcho == null &&
                            loadGrace == 0 &&
                            server.hasChunkAt(echoPosition)
                        )
                    )
                ) {
                    echoDefeated = true;
                }
                if (echoDefeated) {
                    changeAction(ECHO_WAIT);
                } else {
                    if (
                        valid(target) && --shotCooldown <= 0 &&
                        summons.size() < 2
                    ) {
                        shoot(server, target, true);
                        shotCooldown = 25;
                    }
                }
            }
            // After the echo falls, the parent hovers for 60 ticks before diving.
            case ECHO_WAIT -> {
                hover();
                if (actionTicks >= 60) {
                    beginDive(target);
                }
            }
            // Five shots 24 ticks apart. The first fires on entry, because changeAction zeroed
            // shotCooldown. The third is a summoning shot if fewer than 4 slots are tracked.
            case CYCLE_VOLLEY -> {
                hover();
                if (valid(target) && shots < 5 && --shotCooldown <= 0) {
                    boolean summon = shots == 2 && summons.size() < 4;
                    shoot(server, target, summon);
                    ++shots;
                    shotCooldown = 24;
                }
                // After the fifth shot this post-decrement runs every tick. Starting from 24 it
                // reads 24, 23 and so on, and reaches 8 sixteen ticks later, when the dive starts.
                if (shots >= 5 && shotCooldown-- <= 8) beginDive(target);
            }
            case RANGED -> ranged(server, target);
            // Glides at up to 0.5 blocks per tick, slowing to the remaining distance inside half a
            // block. It becomes a grounded RANGED within about 0.7 blocks (0.5 squared), on
            // touching ground, or after 60 ticks.
            case LAND -> {
                Vec3 delta = committedDive.subtract(position());
                setDeltaMovement(
                    delta
                        .normalize()
                        .scale(Math.min(0.5D, delta.length()))
                );
                if (
                    delta.lengthSqr() < 0.50D || verticalCollision ||
                    actionTicks > 60
                ) {
                    changeAction(RANGED);
                    setNoGravity(false);
                    attackCooldown = 12;
                }
            }
            // Unknown action ids fall back to MELEE.
            default -> changeAction(MELEE);
        }
        // Lift the monarch out of terrain it cannot walk out of.
        watchForTerrainTrap(target);
    }

    /**
     * Returns the flight height up to {@code rise} blocks above the monarch
     * that leaves three blocks of headroom below any ceiling over its body,
     * but never lower than its current height.
     */
    private double clearFlightHeight(double rise) {
        double desired = getY() + rise;
        // The test body is 5.6875 tall from the feet up, swept upward by the rise plus 3 blocks of
        // headroom.
        AABB current = new AABB(
            getX() - getBbWidth() / 2.0D,
            getY(),
            getZ() - getBbWidth() / 2.0D,
            getX() + getBbWidth() / 2.0D,
            getY() + 5.6875D,
            getZ() + getBbWidth() / 2.0D
        );
        AABB swept = current.expandTowards(0.0D, rise + 3.0D, 0.0D);
        for (var shape : level().getBlockCollisions(this, swept)) {
            for (AABB block : shape.toAabbs()) {
                // Only collision boxes that overlap the body's footprint and start above the feet
                // count as a ceiling.
                if (block.maxX <= current.minX || block.minX >= current.maxX ||
                    block.maxZ <= current.minZ || block.minZ >= current.maxZ ||
                    block.minY < getY() + 0.1D) continue;
                // Example: feet at 64, a rise of 10 and a ceiling starting at 76 give min(74, 76 -
                // 3 - 5.6875) = 67.3125.
                desired = Math.min(desired, block.minY - 3.0D - 5.6875D);
            }
        }
        // A low ceiling never yields a height below the current one, so at worst the caller stays
        // put.
        return Math.max(getY(), desired);
    }

    /**
     * Climbs straight up toward flightY, clamping it to the ceiling every tick, then moves to the
     * next action: SPLIT_RISE to SPLITTING, OPENING_RISE to OPENING_VOLLEY and CYCLE_RISE to
     * CYCLE_VOLLEY.
     */
    private void ascend(ServerLevel server, LivingEntity target) {
        // On the first tick, a flightY at or below the body, for example one left over from
        // loading, is replaced with a fresh ten-block climb.
        if (actionTicks == 1 && flightY < getY() + 0.01D) {
            flightY = clearFlightHeight(10.0D);
        }
        flightY = Math.min(flightY, clearFlightHeight(Math.max(0.0D, flightY - getY())));
        getNavigation().stop();
        setNoGravity(true);
        double delta = flightY - getY();
        // Vertical speed is 24% of the remaining height, capped at 0.6: 10 blocks left gives 0.6
        // and 1 block gives 0.24.
        setDeltaMovement(
            0.0D,
            Math.min(0.60D, Math.max(0.0D, delta * 0.24D)),
            0.0D
        );
        // The climb ends within 0.12 blocks of flightY or after 70 ticks, whichever comes first.
        if (delta > 0.12D && actionTicks < 70) return;
        int completed = action();
        setDeltaMovement(Vec3.ZERO);
        if (completed == SPLIT_RISE) {
            // Origin and destination start at the current spot, so separate holds still until
            // spawnEcho sets the real path.
            splitOrigin = position();
            splitDestination = position();
            changeAction(SPLITTING);
        } else changeAction(completed == OPENING_RISE ? OPENING_VOLLEY : CYCLE_VOLLEY);
    }

    /**
     * Called every tick by hovering actions to pin the body in place in mid-air.
     */
    private void hover() {
        getNavigation().stop();
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Without a valid target the dive aims 10 blocks straight down, so it still ends on terrain or
     * at the 35-tick limit.
     */
    private void beginDive(LivingEntity target) {
        committedDive = valid(target) ?
            target.position() :
            position().add(0.0D, -10.0D, 0.0D);
        changeAction(DIVE_WINDUP);
    }

    /**
     * Landing shockwave: damages, knocks back and lifts every valid target in
     * sight within six blocks, more strongly the closer it stands.
     */
    private void impact(ServerLevel server) {
        server.sendParticles(
            ParticleTypes.SCULK_SOUL,
            getX(),
            getY() + 0.15D,
            getZ(),
            50,
            2.0D,
            0.15D,
            2.0D,
            0.08D
        );
        server.sendParticles(
            ParticleTypes.SOUL_FIRE_FLAME,
            getX(),
            getY() + 0.10D,
            getZ(),
            35,
            1.8D,
            0.10D,
            1.8D,
            0.04D
        );
        // Candidates come from a box 5 blocks wider and 2 taller on each side than the body; the
        // 6-block horizontal limit and line of sight then filter them.
        for (LivingEntity victim : server.getEntitiesOfClass(
            LivingEntity.class,
            getBoundingBox().inflate(5.0D, 2.0D, 5.0D),
            this::valid
        )) {
            double horizontalDistance =
                victim.position().subtract(position()).horizontalDistance();
            if (horizontalDistance > 6.0D || !getSensing().hasLineOfSight(victim)) continue;
            // Falloff is linear: 1 at the centre, 0.5 at 3 blocks and 0 at 6. At 3 blocks the
            // parent deals 6 + 2 = 8 damage (the echo 6), knocks back with strength 2.4 and lifts
            // the victim to at least 0.625.
            float multiplier = (float) (
                1.0D - horizontalDistance / 6.0D
            );
            victim.hurtServer(
                server,
                damageSources().mobAttack(this),
                (isEcho() ? 4.0F : 6.0F) +
                    4.0F * multiplier
            );
            Vec3 escape = victim
                .position()
                .subtract(position())
                .multiply(1.0D, 0.0D, 1.0D);
            // A victim exactly at the centre is pushed along +X instead of along a zero vector.
            if (escape.lengthSqr() < 0.001D) escape = new Vec3(1.0D, 0.0D, 0.0D);
            // knockback pushes against the given direction, so pass it negated.
            victim.knockback(
                0.60D + 3.60D * multiplier,
                -escape.x,
                -escape.z,
                damageSources().mobAttack(this),
                0.0F
            );
            Vec3 motion = victim.getDeltaMovement();
            victim.setDeltaMovement(
                motion.x,
                Math.max(motion.y, 0.30D + 0.65D * multiplier),
                motion.z
            );
            victim.needsSync = true;
            victim.syncVelocity = true;
        }
        playSound(
            ModSounds.MONARCH_PROJECTILE_EXPLODE,
            1.2F,
            0.65F
        );
    }

    /**
     * Grounded combat, checked in this order each tick: the sheltered-target stance, a swing in
     * progress, a dash in progress, a new swing, a new dash, and finally pursuit.
     */
    private void melee(ServerLevel server, LivingEntity target) {
        // Gravity is reasserted every melee tick.
        setNoGravity(false);
        if (withdrawFromShelter(target)) return;
        if (clawTick > 0) {
            // The swing keeps chasing its locked victim, repathing every 4 ticks, so the second
            // hit can still land on a moving victim.
            if (valid(clawVictim)) pursue(clawVictim, true);
            // A swing lasts 14 ticks after beginClaws, with hits on its 4th and 8th ticks.
            if (++clawTick == 5) clawContact(server, false);
            else if (clawTick == 9) clawContact(server, true);
            if (clawTick >= 15) {
                clawTick = 0;
                clawVictim = null;
                firstClawConnected = false;
            }
            return;
        }
        if (dashTicks > 0) {
            // A dash that brings the target into reach turns straight into a
            // claw attack, except for the phase-2 retreat dash.
            if (
                (isEcho() || phase() != 2) && canStartClaws(target) &&
                attackCooldown == 0
            ) {
                dashTicks = 0;
                entityData.set(DASHING, false);
                setDeltaMovement(
                    getDeltaMovement().multiply(0.35D, 1.0D, 0.35D)
                );
                beginClaws(target, 24);
                return;
            }
            // The dash keeps its horizontal velocity while gravity still acts vertically. It ends
            // after 9 ticks or on hitting a wall.
            setDeltaMovement(dashVelocity.x, getDeltaMovement().y, dashVelocity.z);
            dashTrail(server, dashVelocity);
            face(position().add(dashVelocity));
            if (--dashTicks == 0 || horizontalCollision) {
                dashTicks = 0;
                entityData.set(DASHING, false);
            }
            return;
        }
        if (canStartClaws(target) && attackCooldown == 0) {
            beginClaws(target, isEcho() ? 30 : 28);
            return;
        }
        /*
         * Dash toward a target at middle range, or away from a close one in
         * phase 2, but only when the whole dash line can be walked; otherwise
         * fall back to normal pursuit and retry shortly.
         */
        boolean retreating = !isEcho() && phase() == 2;
        double distance = distanceToSqr(target);
        // In squared distances, a forward dash needs about 3.2 to 15 blocks between the two (10 to
        // 225), and a retreat needs under 7 (49).
        if (
            dashCooldown == 0 && onGround() &&
            (
                retreating ? distance < 49.0D :
                    distance > 10.0D && distance < 225.0D
            )
        ) {
            // Dash length is speed times 9 ticks: 1.05 × 9 = 9.45 blocks forward or 0.85 × 9 =
            // 7.65 back, and the walk check covers exactly that line.
            Vec3 forward = (
                retreating ?
                    position().subtract(target.position()) :
                    target.position().subtract(position())
            )
                .multiply(1.0D, 0.0D, 1.0D)
                .normalize();
            Vec3 goal =
                position().add(
                    forward.scale((retreating ? 0.85D : 1.05D) * 9.0D)
                );
            if (canWalkDirectly(position(), goal)) {
                getNavigation().stop();
                dashVelocity =
                    forward.scale(retreating ? 0.85D : 1.05D);
                dashTicks = 9;
                // A retreat dash recharges in 130 ticks, a phase-4 forward dash in 85, and any
                // other forward dash in 120.
                dashCooldown =
                    retreating ? 130 : phase() == 4 ? 85 : 120;
                entityData.set(DASHING, true);
                playSound(
                    ModSounds.MONARCH_DASH,
                    1.0F,
                    0.7F
                );
                return;
            }
            // A blocked dash line only delays the next attempt by 15 ticks.
            dashCooldown = 15;
        }
        pursue(target, false);
    }

    /**
     * Checks that the body can walk in a straight line from {@code start} to
     * {@code end}, stepping up at most about one block at a time and ending
     * level with {@code end}.
     */
    public boolean canWalkDirectly(Vec3 start, Vec3 end) {
        double horizontal = end.subtract(start).horizontalDistance();
        // Lines longer than 64 blocks or rising more than 12 are refused before any sampling.
        if (horizontal > 64.0D || end.y - start.y > 12.0D) return false;
        // Samples every 0.45 blocks or less: a 10-block line takes ceil(22.2) = 23 steps.
        int steps = Math.max(1, (int) Math.ceil(horizontal / 0.45D));
        Vec3 from = start;
        for (int i = 1; i <= steps; ++i) {
            double t = i / (double) steps;
            // Each sample looks for ground from just above the previous height down to 24 blocks
            // below, so long drops pass but a rise of more than 1.05 per step does not.
            Vec3 to = standingAt(
                Mth.lerp(t, start.x, end.x),
                Mth.lerp(t, start.z, end.z),
                from.y,
                24.0D
            );
            if (to == null || to.y - from.y > 1.05D) return false;
            // The body is swept horizontally at the higher of the two heights, so stepping up onto
            // a block also needs room at the new height.
            Vec3 hitboxStart = new Vec3(
                from.x,
                Math.max(from.y, to.y),
                from.z
            );
            Vec3 motion =
                new Vec3(to.x - hitboxStart.x, 0.0D, to.z - hitboxStart.z);
            if (!level().noCollision(
                this,
                bodyAt(hitboxStart).expandTowards(motion).deflate(0.015D)
            )) return false;
            from = to;
        }
        // The walk must end within 1.25 blocks of the requested height, so a line that ends up
        // well below end is rejected.
        return Math.abs(from.y - end.y) < 1.25D;
    }

    /**
     * The current bounding box, moved to a hypothetical feet position.
     */
    private AABB bodyAt(Vec3 position) {
        return getBoundingBox().move(position.subtract(position()));
    }

    /**
     * Finds the highest walkable surface under the body's footprint at (x, z), between preferredY
     * + 1.01 and preferredY - drop. Block layers are scanned from the top, and the first layer
     * whose highest supporting top leaves room for the whole body wins. Returns null when no layer
     * works, as over a deep drop or under a low ceiling.
     */
    private Vec3 standingAt(double x, double z, double preferredY, double drop) {
        double half = getBbWidth() * 0.5D;
        double high = preferredY + 1.01D;
        double low = preferredY - drop;
        for (int y = Mth.floor(high); y >= Mth.floor(low); --y) {
            double support = Double.NEGATIVE_INFINITY;
            for (int bx = Mth.floor(x - half); bx <= Mth.floor(x + half); ++bx) {
                for (int bz = Mth.floor(z - half); bz <= Mth.floor(z + half); ++bz) {
                    BlockPos floor = new BlockPos(bx, y, bz);
                    for (AABB shape : level()
                        .getBlockState(floor)
                        .getCollisionShape(level(), floor)
                        .toAabbs()
                    ) {
                        // Partial shapes such as slabs count by their real top, and only parts
                        // that overlap the footprint support the body.
                        double top = y + shape.maxY;
                        if (top <= high + 0.001D && top >= low &&
                            shape.maxX + bx > x - half && shape.minX + bx < x + half &&
                            shape.maxZ + bz > z - half && shape.minZ + bz < z + half) {
                            support = Math.max(support, top);
                        }
                    }
                }
            }
            if (support > Double.NEGATIVE_INFINITY) {
                Vec3 candidate = new Vec3(x, support, z);
                if (level().noCollision(this, bodyAt(candidate).deflate(0.015D))) return candidate;
            }
        }
        return null;
    }

    /**
     * Accepts only a path that reaches its goal and whose remaining nodes, from the next one on,
     * each leave room for the full body.
     */
    private boolean bodyFitsPath(Path path) {
        if (path == null || !path.canReach()) return false;
        for (
            int i = path.getNextNodeIndex();
            i < path.getNodeCount();
            ++i
        ) {
            Vec3 node = path.getEntityPosAtNode(this, i);
            if (!level().noCollision(
                this,
                bodyAt(node).deflate(0.025D)
            )) return false;
        }
        return true;
    }

    /**
     * Looks for a spot from which the claws can reach. A straight swim wins first. Otherwise six
     * points are tried: 1.4 blocks short of the target on the monarch's side, the target's own
     * spot, and four 1.4-block offsets along the axes. Each is tried first as a straight walk,
     * then as a body-checked path. On success approachPoint is set, and approachPath only when a
     * path is needed.
     */
    private boolean findMeleeApproach(LivingEntity target) {
        approachPoint = null;
        approachPath = null;
        if (canSwimTowards(target)) {
            approachPoint = target.position();
            return true;
        }
        Vec3 outward =
            target.position()
                .subtract(position())
                .multiply(1.0D, 0.0D, 1.0D)
                .normalize();
        Vec3 near = target.position().subtract(outward.scale(1.40D));
        Vec3[] candidates = new Vec3[]{
            near,
            target.position(),
            target.position().add(1.40D, 0.0D, 0.0D),
            target.position().add(-1.40D, 0.0D, 0.0D),
            target.position().add(0.0D, 0.0D, 1.40D),
            target.position().add(0.0D, 0.0D, -1.40D)
        };
        for (Vec3 candidate : candidates) {
            // Ground is searched from just above the target's height down to 1.4 below, and must
            // end within 1.5 blocks of it.
            Vec3 goal = standingAt(
                candidate.x,
                candidate.z,
                target.getY(),
                1.40D
            );
            if (goal == null || Math.abs(goal.y - target.getY()) >= 1.5D) continue;
            if (!canWalkDirectly(position(), goal)) continue;
            approachPoint = goal;
            return true;
        }
        for (Vec3 candidate : candidates) {
            Vec3 goal = standingAt(
                candidate.x,
                candidate.z,
                target.getY(),
                1.40D
            );
            if (goal == null || Math.abs(goal.y - target.getY()) >= 1.5D) continue;
            // This path pass runs only after every candidate failed the straight-walk pass.
            Path route = getNavigation().createPath(BlockPos.containing(goal), 0);
            if (!bodyFitsPath(route)) continue;
            approachPoint = goal;
            approachPath = route;
            return true;
        }
        return false;
    }

    /**
     * Periodically checks whether the target can be reached for melee. After
     * two failed checks the target counts as sheltered: the monarch keeps its
     * distance and shoots instead until the target becomes reachable again.
     * Returns whether the sheltered stance is active.
     */
    private boolean withdrawFromShelter(LivingEntity target) {
        if (--shelterCheckTicks <= 0) {
            // Checks run every 12 ticks, so the sheltered stance starts about 24 ticks after the
            // target first becomes unreachable.
            shelterCheckTicks = 12;
            boolean meleeAvailable =
                canStartClaws(target) || findMeleeApproach(target);
            if (meleeAvailable) {
                unreachableChecks = 0;
                ++reachableChecks;
                // Leaving the stance needs two reachable checks in a row, unless the stored
                // approach is a straight walk with no path.
                if (
                    !shelteredTarget ||
                        reachableChecks >= 2 ||
                        approachPoint != null && approachPath == null
                ) {
                    shelteredTarget = false;
                    withdrawalPoint = null;
                    withdrawalTicks = 0;
                }
            } else {
                reachableChecks = 0;
                if (++unreachableChecks >= 2 && !shelteredTarget) {
                    shelteredTarget = true;
                    withdrawalTicks = 0;
                    // The first shot from shelter comes 16 ticks after the stance begins, once the
                    // target is also over 6 blocks away horizontally.
                    shotCooldown = 16;
                }
            }
        }
        if (!shelteredTarget) return false;
        // Any dash or swing is cancelled on every sheltered tick.
        dashTicks = 0;
        entityData.set(DASHING, false);
        clawTick = 0;
        clawVictim = null;
        firstClawConnected = false;
        face(target.position());
        tacticalMovement(target);
        if (--shotCooldown <= 0 &&
            position().subtract(target.position()).horizontalDistance() > 6.0D) {
            // Same 4.5-block muzzle height that shoot uses.
            Vec3 muzzle = position().add(0.0D, 4.5D, 0.0D);
            BlockHitResult clearance = level().clip(
                new ClipContext(
                    muzzle,
                    target.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    this
                )
            );
            // Fires with line of sight, or when the blocked ray still ends within 5 blocks of the
            // target, or when it travels more than 3 blocks before hitting. A ray blocked right at
            // the muzzle retries in 12 ticks.
            boolean volley =
                getSensing().hasLineOfSight(target) ||
                clearance.getLocation().distanceToSqr(target.position()) < 25.0D ||
                clearance.getLocation().distanceToSqr(muzzle) > 9.0D;
            if (volley) {
                shoot((ServerLevel) level(), target, false);
                // Shots from shelter come every 38 to 52 ticks.
                shotCooldown = 38 + random.nextInt(15);
            } else shotCooldown = 12;
        }
        // No dashing while the target is sheltered.
        dashCooldown = Math.max(dashCooldown, 40);
        return true;
    }

    /**
     * Keeps a sheltered target at range: picks a reachable standing point
     * around the target, preferring about ten blocks away with a clear line of
     * sight, and moves there. A chosen point is kept for a while or until it is
     * reached; with no point found the orbit direction flips.
     */
    private void tacticalMovement(LivingEntity target) {
        if (
            withdrawalPoint != null &&
                position().distanceToSqr(withdrawalPoint) < 1.2D
        ) {
            withdrawalTicks = 0;
        }
        // A point is kept for 28 to 40 ticks. While navigation is done, the move control is pushed
        // toward the point every tick, since a single request lasts only one tick.
        if (--withdrawalTicks > 0 && withdrawalPoint != null) {
            if (getNavigation().isDone()) {
                getMoveControl().setWantedPosition(
                    withdrawalPoint.x,
                    withdrawalPoint.y,
                    withdrawalPoint.z,
                    1.15D
                );
            }
            return;
        }
        withdrawalTicks = 28 + random.nextInt(13);
        withdrawalPoint = null;
        Vec3 away =
            position()
                .subtract(target.position())
                .multiply(1.0D, 0.0D, 1.0D)
                .normalize();
        // On the target's exact spot there is no direction away, so +X is used.
        if (away.lengthSqr() < 0.01D) away = new Vec3(1.0D, 0.0D, 0.0D);
        double distance =
            position().subtract(target.position()).horizontalDistance();
        double bestScore = Double.NEGATIVE_INFINITY;
        Path bestRoute = null;
        // Angles in radians around the direction away from the target, mirrored by orbitDirection.
        // 0.55 is the preferred offset, so the monarch tends to circle one way.
        for (float angle :
            new float[]{
                0.55F * orbitDirection,
                1.05F * orbitDirection,
                0.0F,
                -0.55F * orbitDirection,
                1.60F * orbitDirection
            }) {
            for (double radius : new double[]{10.0D, 8.0D, 12.0D}) {
                Vec3 desired =
                    target.position().add(away.yRot(angle).scale(radius));
                Vec3 candidate =
                    standingAt(desired.x, desired.z, getY(), 6.0D);
                if (candidate == null || candidate.distanceToSqr(position()) < 2.0D) {
                    continue;
                }
                double standoff =
                    candidate.subtract(target.position()).horizontalDistance();
                // Rejects points under 7 blocks from the target and, when already closer than 7,
                // points that do not gain at least a block of distance.
                if (standoff < 7.0D || distance < 7.0D && standoff < distance + 1.0D) {
                    continue;
                }
                boolean directRoute = canWalkDirectly(position(), candidate);
                Path route =
                    directRoute
                        ? null
                        : getNavigation().createPath(BlockPos.containing(candidate), 0);
                if (!directRoute && !bodyFitsPath(route)) continue;
                BlockHitResult lineOfSight = level().clip(
                    new ClipContext(
                        candidate.add(0.0D, 4.5D, 0.0D),
                        target.getEyePosition(),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        this
                    )
                );
                // Score: +4 for a clear line from muzzle height to the target's eyes, -0.6 per
                // block away from 10, -2 per radian away from the preferred angle, and +0.12 per
                // block of travel up to 6. Example: a point 8 blocks out with sight, at the
                // preferred angle and 5 blocks away scores 4 - 1.2 - 0 + 0.6 = 3.4.
                double score =
                    (lineOfSight.getType() == HitResult.Type.MISS ? 4.0D : 0.0D) -
                    Math.abs(standoff - 10.0D) * 0.60D -
                    Math.abs(angle - 0.55D * orbitDirection) * 2.0D +
                    Math.min(6.0D, candidate.distanceTo(position())) * 0.12D;
                if (score > bestScore) {
                    bestScore = score;
                    withdrawalPoint = candidate;
                    bestRoute = route;
                }
            }
        }
        if (withdrawalPoint != null) {
            if (bestRoute != null) {
                getNavigation().moveTo(bestRoute, 1.15D);
            } else {
                getNavigation().stop();
                getMoveControl().setWantedPosition(
                    withdrawalPoint.x,
                    withdrawalPoint.y,
                    withdrawalPoint.z,
                    1.15D
                );
            }
        } else {
            // With no usable point, the orbit reverses for the next search and the monarch stands
            // still.
            orbitDirection = -orbitDirection;
            getNavigation().stop();
            getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0.0D);
        }
    }

    /**
     * Whether the monarch, standing in ichor, can swim straight to the target:
     * the target must be no higher than just above the ichor surface, and the
     * body must fit along the whole line at swimming height.
     */
    private boolean canSwimTowards(LivingEntity target) {
        if (!IchorRegeneration.isTouching(this)) return false;
        // A vertical ray from two blocks above the head to one below the feet, stopping at fluids
        // as well. The first thing it hits must be ichor, and the surface height is taken from
        // there.
        BlockHitResult column = level().clip(new ClipContext(
            position().add(0.0D, getBbHeight() + 2.0D, 0.0D),
            position().add(0.0D, -1.0D, 0.0D),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.ANY,
            this
        ));
        if (column.getType() != HitResult.Type.BLOCK) return false;
        FluidState fluid = level().getFluidState(column.getBlockPos());
        if (!IchorWaterlogging.isIchor(fluid.getType())) return false;
        double surface =
            column.getBlockPos().getY() +
            fluid.getHeight(level(), column.getBlockPos());
        // A target standing on ground above the ichor surface is not reached by
        // swimming.
        if (target.getY() > surface + 0.75D) return false;
        // Swimming happens at least 0.3 above the target's feet, and the body must first fit
        // rising to that height.
        double swimY = Math.max(getY(), target.getY() + 0.3D);
        Vec3 submergedStart = new Vec3(getX(), swimY, getZ());
        if (!level().noCollision(this, bodyAt(position()).expandTowards(0.0D, swimY - getY(), 0.0D).deflate(0.015D))) return false;
        // Stop just short of the target, at claw reach.
        Vec3 towards =
            target.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        // The stopping gap is half of both widths plus 0.35: a 1.45-wide body and a 0.6-wide
        // target give (1.45 + 0.6) / 2 + 0.35 = 1.375 blocks.
        double desiredGap = (getBbWidth() + target.getBbWidth()) * 0.5D + 0.35D;
        Vec3 goal = target.position().subtract(towards.normalize().scale(desiredGap));
        // The line is checked in steps of at most 0.45 blocks at swimming height.
        int steps = Math.max(1, (int) Math.ceil(towards.horizontalDistance() / 0.45D));
        for (int i = 1; i <= steps; ++i) {
            Vec3 lifted = submergedStart.lerp(new Vec3(goal.x, swimY, goal.z), i / (double) steps);
            if (!level().noCollision(this, bodyAt(lifted).deflate(0.015D))) return false;
        }
        return true;
    }

    /**
     * Watches for the grounded monarch making no progress toward its target:
     * either barely moving for two seconds, or staying below the target (or in
     * ichor) without closing in for four seconds. Then it tries a terrain
     * escape, at most once every two seconds.
     */
    private void watchForTerrainTrap(LivingEntity target) {
        if (escapeCooldown > 0) --escapeCooldown;
        // Only a grounded melee or grounded ranged monarch with a valid target out of claw reach
        // is watched; in every other case the counters reset.
        if (
            action() != MELEE && (action() != RANGED || isNoGravity()) ||
                !valid(target) || canStartClaws(target)
        ) {
            escapeProgress = position();
            stuckTicks = 0;
            basinTicks = 0;
            bestEscapeGap = Double.MAX_VALUE;
            return;
        }
        // Moving a little sideways or rising counts as progress.
        if (
            escapeProgress == null ||
                position().subtract(escapeProgress).horizontalDistanceSqr() > 0.36D ||
                getY() > escapeProgress.y + 0.60D
        ) {
            escapeProgress = position();
            stuckTicks = 0;
        } else ++stuckTicks;
        // Below the target or in ichor without getting at least two blocks
        // closer than before.
        boolean crossLevel =
            target.getY() > getY() + 1.05D || IchorRegeneration.isTouching(this);
        double separation = distanceTo(target);
        // Leaving the lower-or-ichor situation, or getting two blocks closer, resets the basin
        // count and records the new distance.
        if (crossLevel && !(separation < bestEscapeGap - 2.0D)) {
            ++basinTicks;
        } else {
            bestEscapeGap = separation;
            basinTicks = 0;
        }
        // Triggers after 40 stuck ticks or 80 basin ticks. A failed attempt still costs 40 ticks
        // of cooldown, and a successful one sets 160.
        if (
            escapeCooldown > 0 || stuckTicks < 40 && basinTicks < 80
        ) return;
        stuckTicks = 0;
        basinTicks = 0;
        escapeCooldown = 40;
        tryTerrainEscape(target);
    }

    /**
     * Body box built afresh at a position, 0.35 taller than the 5.6875 used elsewhere, giving
     * extra headroom during escape flight.
     */
    private AABB escapeBodyAt(Vec3 position) {
        return new AABB(
            position.x - getBbWidth() * 0.5D,
            position.y,
            position.z - getBbWidth() * 0.5D,
            position.x + getBbWidth() * 0.5D,
            position.y + 5.6875D + 0.35D,
            position.z + getBbWidth() * 0.5D
        );
    }

    /**
     * Tests the escape body at both ends and at most every 0.35 blocks between: a 1-block move is
     * tested at 4 points (ceil(2.86) = 3 intervals).
     */
    private boolean clearEscapeSegment(Vec3 from, Vec3 to) {
        int samples = Math.max(
            1,
            (int) Math.ceil(from.distanceTo(to) / 0.35D)
        );
        for (int i = 0; i <= samples; ++i) {
            if (!level().noCollision(
                this,
                escapeBodyAt(from.lerp(to, i / (double) samples))
                    .deflate(0.015D)
            )) return false;
        }
        return true;
    }

    /**
     * A landing is roomy when at least 3 of the 4 points 1.5 blocks away along the axes offer
     * ground within 0.6 blocks of its height, which rules out narrow pillars and ledge tips.
     */
    private boolean roomyLanding(Vec3 at) {
        int neighbours = 0;
        for (Vec3 offset : new Vec3[]{
            new Vec3(1.5D, 0.0D, 0.0D),
            new Vec3(-1.5D, 0.0D, 0.0D),
            new Vec3(0.0D, 0.0D, 1.5D),
            new Vec3(0.0D, 0.0D, -1.5D)
        }) {
            Vec3 standing = standingAt(
                at.x + offset.x,
                at.z + offset.z,
                at.y,
                0.60D
            );
            if (standing != null && Math.abs(standing.y - at.y) < 0.60D) ++neighbours;
        }
        return neighbours >= 3;
    }

    /**
     * Plans a lift, cross and drop onto higher ground. It first measures how far the body can rise
     * straight up, in 0.5 steps up to 12, and needs at least 2. Then it scores standing spots in
     * 16 directions at 2 to 8 blocks out.
     */
    private boolean tryTerrainEscape(LivingEntity target) {
        double clearRise = 0.0D;
        for (double rise = 0.5D; rise <= 12.0D; rise += 0.5D) {
            if (!clearEscapeSegment(
                position(),
                position().add(0.0D, rise, 0.0D)
            )) break;
            clearRise = rise;
        }
        if (clearRise < 2.0D) return false;
        Vec3 bestLanding = null;
        double best = Double.NEGATIVE_INFINITY;
        Set<Integer> viableSides = new HashSet<>();
        boolean inIchor = IchorRegeneration.isTouching(this);
        for (int compass = 0; compass < 16; ++compass) {
            double angle = compass * Math.PI / 8.0D;
            for (double depth : new double[]{2.0D, 3.0D, 4.0D, 6.0D, 8.0D}) {
                double x = getX() + Math.cos(angle) * depth;
                double z = getZ() + Math.sin(angle) * depth;
                // The search band runs from the top of the clear rise down to 0.26 below the feet:
                // high = y + clearRise, and low = y + clearRise - 1.01 - (clearRise - 0.75).
                Vec3 highGround = standingAt(
                    x,
                    z,
                    getY() + clearRise - 1.01D,
                    clearRise - 0.75D
                );
                // A spot counts only if it is over 1.05 above the feet, leaves 0.7 of crossing
                // height under the clear rise, is roomy and cannot simply be walked to.
                if (highGround == null || highGround.y <= getY() + 1.05D) continue;
                if (highGround.y + 0.7D > getY() + clearRise || !roomyLanding(highGround)) continue;
                if (canWalkDirectly(position(), highGround)) continue;
                Vec3 crest = highGround.add(0.0D, 0.7D, 0.0D);
                Vec3 body = new Vec3(getX(), crest.y, getZ());
                if (!clearEscapeSegment(position(), body) ||
                    !clearEscapeSegment(body, crest) ||
                    !clearEscapeSegment(crest, highGround)) continue;
                // Pairs of compass points form 8 sides of 45 degrees each.
                viableSides.add(compass / 2);
                // The score prefers close, higher spots near the target: a spot 3 blocks away, 2
                // higher and 10 from the target scores -3 + 0.3 - 2 = -4.7.
                double score =
                    -highGround.distanceTo(position()) +
                    (highGround.y - getY()) * 0.15D;
                if (valid(target)) {
                    score -= highGround.distanceTo(target.position()) * 0.20D;
                }
                if (score > best) {
                    best = score;
                    bestLanding = highGround;
                }
            }
        }
        if (bestLanding == null) return false;
        // Escape when in ichor, when the target stands above, or when raised
        // ground surrounds the monarch on at least three sides.
        if (!inIchor &&
            !(valid(target) && target.getY() >= getY() + 1.0D) &&
            viableSides.size() < 3) return false;
        // The escape returns to ranged play only if it began there.
        int resumedAction =
            action() == RANGED ? RANGED : MELEE;
        changeAction(ESCAPE);
        escapeReturnAction = resumedAction;
        escapeLanding = bestLanding;
        escapeLiftY = bestLanding.y + 0.70D;
        escapeStage = 0;
        escapeCooldown = 160;
        escapeProgress = null;
        return true;
    }

    /**
     * Flies the planned route in three stages: straight up to escapeLiftY, across at that height
     * to above the landing, then down onto it. It ends after 120 ticks or as soon as the next step
     * would enter terrain.
     */
    private void terrainEscape() {
        getNavigation().stop();
        setNoGravity(true);
        if (actionTicks > 120) {
            finishTerrainEscape();
            return;
        }
        Vec3 goal;
        if (escapeStage == 0) {
            goal = new Vec3(getX(), escapeLiftY, getZ());
            // Stage ends: within 0.12 below the lift height, then about 0.25 blocks (0.06 squared)
            // from the crossing point, then about 0.17 blocks (0.03 squared) from the landing.
            if (getY() >= escapeLiftY - 0.12D) {
                escapeStage = 1;
                setDeltaMovement(Vec3.ZERO);
                return;
            }
        } else if (escapeStage == 1) {
            goal = new Vec3(
                escapeLanding.x,
                escapeLiftY,
                escapeLanding.z
            );
            if (position().distanceToSqr(goal) < 0.06D) {
                escapeStage = 2;
                setDeltaMovement(Vec3.ZERO);
                return;
            }
        } else {
            goal = escapeLanding;
            if (position().distanceToSqr(goal) < 0.03D) {
                finishTerrainEscape();
                return;
            }
        }
        Vec3 desired = goal.subtract(position());
        // Speed is 35% of the remaining distance, capped at 0.45, or at 0.25 for the final
        // descent.
        Vec3 motion =
            desired
                .normalize()
                .scale(Math.min(escapeStage == 2 ? 0.25D : 0.45D, desired.length() * 0.35D));
        // Give up rather than move the body into terrain.
        if (!clearEscapeSegment(position(), position().add(motion))) {
            finishTerrainEscape();
            return;
        }
        setDeltaMovement(motion);
        resetFallDistance();
    }

    /**
     * Ends an escape, whether or not it reached the landing. It resumes the stored action on foot,
     * marks the current spot as progress, blocks another escape for 160 ticks and delays the next
     * claw by at least 10.
     */
    private void finishTerrainEscape() {
        changeAction(escapeReturnAction == RANGED ? RANGED : MELEE);
        setNoGravity(false);
        escapeProgress = position();
        stuckTicks = 0;
        escapeCooldown = 160;
        attackCooldown = Math.max(attackCooldown, 10);
    }

    /**
     * Moves toward the target by the first route that applies: a straight swim, standing still
     * when already in reach, a straight walk to a spot just short of the target, the stored
     * approach path if it still fits, or plain navigation.
     */
    private void pursue(LivingEntity target, boolean rapid) {
        double speed = phase() == 4 ? DESPERATE_CHASE_SPEED : CHASE_SPEED;
        if (canSwimTowards(target)) {
            Vec3 toward = target.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D).normalize();
            double stopAt = (getBbWidth() + target.getBbWidth()) * 0.5D + 0.35D;
            Vec3 goal = target.position().subtract(toward.scale(stopAt));
            getNavigation().stop();
            getMoveControl().setWantedPosition(goal.x, target.getY() + 0.3D, goal.z, speed);
            return;
        }
        Vec3 towards =
            target.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        double gap = towards.horizontalDistance();
        double desiredGap = (getBbWidth() + target.getBbWidth()) * 0.5D + 0.35D;
        if (
            gap <= desiredGap && Math.abs(target.getY() - getY()) < 1.5D &&
                getSensing().hasLineOfSight(target)
        ) {
            // Already in reach: stand still and face the target.
            getNavigation().stop();
            getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0.0D);
            face(target.position());
            return;
        }
        // Routes are renewed every 4 ticks during a swing and every 10 otherwise, or sooner once
        // navigation runs out.
        if (--repathTicks > 0 && !getNavigation().isDone()) return;
        repathTicks = rapid ? 4 : 10;
        Vec3 goal = target.position().subtract(
            towards.normalize().scale((getBbWidth() + target.getBbWidth()) * 0.5D + 0.35D)
        );
        // Walk straight when the body fits the whole way; otherwise use a path
        // that has been checked against the full body.
        Vec3 walkableGoal = standingAt(
            goal.x,
            goal.z,
            target.getY(),
            1.4D
        );
        if (
            walkableGoal != null &&
            canWalkDirectly(position(), walkableGoal)
        ) {
            getNavigation().stop();
            getMoveControl().setWantedPosition(
                walkableGoal.x,
                walkableGoal.y,
                walkableGoal.z,
                speed
            );
            return;
        }
        if (approachPoint != null && approachPath != null && bodyFitsPath(approachPath)) {
            getNavigation().moveTo(approachPath, speed);
        } else {
            // As the fallback, the navigator plans its own route to the target.
            getNavigation().moveTo(target, speed);
        }
    }

    /**
     * Three particles just behind and two blocks above the feet, opposite the velocity.
     */
    private void dashTrail(ServerLevel level, Vec3 velocity) {
        Vec3 behind =
            position()
                .subtract(velocity.normalize().scale(0.65D))
                .add(0.0D, 2.0D, 0.0D);
        level.sendParticles(
            ParticleTypes.SCULK_SOUL,
            behind.x,
            behind.y,
            behind.z,
            3,
            0.2D,
            0.6D,
            0.2D,
            0.012D
        );
    }

    /**
     * Starting a swing needs the target within 0.75 blocks horizontally and 0.3 vertically of the
     * body box, plus line of sight. inClawRange allows 1.25 for the hits, so a target stepping
     * back a little still gets struck.
     */
    private boolean canStartClaws(LivingEntity target) {
        return (
            getBoundingBox().inflate(0.75D, 0.30D, 0.75D).intersects(
                target.getBoundingBox()
            ) && getSensing().hasLineOfSight(target)
        );
    }

    /**
     * Sets the swing state and attackCooldown together. The cooldown counts down during the swing,
     * so a 28-tick cooldown leaves 14 ticks after the 14-tick swing ends.
     */
    private void beginClaws(LivingEntity target, int cooldown) {
        clawTick = 1;
        clawVictim = target;
        firstClawConnected = false;
        attackCooldown = cooldown;
        triggerAnim("combat", "claw");
    }

    /**
     * The attack sound plays on every hit tick, but damage applies only to a victim that is still
     * valid and within claw range. The follow-up uses StalkerEntity.followupDamage only when the
     * first hit connected, as reported by StalkerEntity.clawContact.
     */
    private void clawContact(
        ServerLevel level,
        boolean followup
    ) {
        playSound(
            ModSounds.MONARCH_ATTACK,
            0.95F,
            0.7F
        );
        if (valid(clawVictim) && inClawRange(clawVictim)) {
            DamageSource source =
                followup && firstClawConnected
                    ? StalkerEntity.followupDamage(level, this)
                    : damageSources().mobAttack(this);
            boolean connected =
                StalkerEntity.clawContact(
                    this,
                    clawVictim,
                    level,
                    source,
                    (float) getAttributeValue(Attributes.ATTACK_DAMAGE),
                    followup
                );
            if (!followup) firstClawConnected = connected;
        }
    }

    private boolean inClawRange(LivingEntity target) {
        return (
            getBoundingBox().inflate(1.25D, 0.30D, 1.25D).intersects(
                target.getBoundingBox()
            ) && getSensing().hasLineOfSight(target)
        );
    }

    /**
     * Checks that the block below the monarch's own feet height, at the given x and z, has a
     * sturdy top, and that the body fits there at the current height.
     */
    private boolean safeFloor(Vec3 position) {
        BlockPos below = BlockPos.containing(
            position.x,
            getY() - 0.25D,
            position.z
        );
        return (
            level()
                .getBlockState(below)
                .isFaceSturdy(level(), below, Direction.UP) &&
                level().noCollision(
                    this,
                    getBoundingBox().move(
                        position.x - getX(),
                        0.0D,
                        position.z - getZ()
                    )
                )
        );
    }

    /**
     * Phase-3 fighting, alternating 160-tick stretches in the air and on the ground. In the air it
     * holds 10 to 20 blocks horizontally, then glides to a landing. On the ground it backs off or
     * closes in every 10 ticks, then takes off again. In both states it shoots every 32 ticks with
     * line of sight and claws anything within reach.
     */
    private void ranged(ServerLevel server, LivingEntity target) {
        // A swing in progress keeps running here, and shooting is held off until it ends.
        if (clawTick > 0) {
            if (++clawTick == 5) clawContact(server, false);
            else if (clawTick == 9) clawContact(server, true);
            if (clawTick >= 15) {
                clawTick = 0;
                clawVictim = null;
                firstClawConnected = false;
            }
        }
        if (!valid(target)) {
            if (isNoGravity()) hover();
            return;
        }
        if (isNoGravity()) {
            getNavigation().stop();
            Vec3 away =
                position()
                    .subtract(target.position())
                    .multiply(1.0D, 0.0D, 1.0D)
                    .normalize();
            double distance =
                position()
                    .subtract(target.position())
                    .horizontalDistance();
            // Moves out at 0.2 per tick under 10 blocks, in at 0.15 beyond 20, and holds still
            // between.
            Vec3 movement =
                away.scale(
                    distance < 10.0D
                        ? 0.20D
                        : distance > 20.0D ? -0.15D : 0.0D
                );
            setDeltaMovement(
                movement.x,
                0.0D,
                movement.z
            );
            if (actionTicks >= 160) {
                Vec3 landing = findLanding(target);
                // The landing spot becomes the LAND glide target.
                if (landing != null) {
                    committedDive = landing;
                    changeAction(LAND);
                } else {
                    // No landing spot yet; look again in 80 ticks.
                    actionTicks = 80;
                }
            }
        } else {
            if (actionTicks % 10 == 0) {
                // Every 10 ticks: within 9 blocks (81 squared) it retreats 5 blocks if the floor
                // there is sturdy; beyond 20 blocks (400) or out of sight it walks in; otherwise
                // it stands.
                if (distanceToSqr(target) < 81.0D) {
                    Vec3 away =
                        position()
                            .subtract(target.position())
                            .multiply(1.0D, 0.0D, 1.0D)
                            .normalize();
                    Vec3 escape = position().add(away.scale(5.0D));
                    if (safeFloor(escape))
                        getNavigation().moveTo(
                            escape.x,
                            escape.y,
                            escape.z,
                            1.35D
                        );
                } else if (distanceToSqr(target) > 400.0D || !getSensing().hasLineOfSight(target)) {
                    getNavigation().moveTo(target, 1.0D);
                } else {
                    getNavigation().stop();
                }
            }
            // Take-off resets the action clock. Gravity stays on when there is no room to climb
            // more than 0.1 blocks, so the next stretch stays grounded.
            if (actionTicks >= 160) {
                flightY = clearFlightHeight(8.0D);
                changeAction(RANGED);
                setNoGravity(
                    flightY > getY() + 0.1D
                );
            }
        }
        if (
            attackCooldown == 0 && clawTick == 0 && inClawRange(target)
        ) {
            if (clawTick == 0) beginClaws(target, 30);
        }
        if (
            clawTick == 0 && --shotCooldown <= 0 &&
            getSensing().hasLineOfSight(target)
        ) {
            shoot(server, target, false);
            shotCooldown = 32;
        }
        // In the first 35 ticks of an airborne stretch it climbs toward flightY at 24% of the gap,
        // capped at 0.4.
        if (
            isNoGravity() && flightY > getY() + 0.01D && actionTicks < 35
        ) {
            flightY = Math.min(flightY, clearFlightHeight(flightY - getY()));
            setDeltaMovement(
                getDeltaMovement().x,
                Math.min(
                    0.40D,
                    (flightY - getY()) * 0.24D
                ),
                getDeltaMovement().z
            );
        }
    }

    /**
     * Searches five points 10 blocks from the target: straight away from the monarch first, then
     * swung 0.8 and 1.6 radians to either side. At each point it scans down from the lower of its
     * own height and 8 above the target, to 6 below the target. It returns the first sturdy block
     * top where the body fits, or null.
     */
    private Vec3 findLanding(LivingEntity target) {
        Vec3 away =
            position()
                .subtract(target.position())
                .multiply(1.0D, 0.0D, 1.0D)
                .normalize();
        if (away.lengthSqr() < 0.01D) away = new Vec3(1.0D, 0.0D, 0.0D);
        for (float angle :
            new float[]{ 0.0F, 0.8F, -0.8F, 1.6F, -1.6F }) {
            Vec3 point = target.position().add(away.yRot(angle).scale(10.0D));
            for (
                int y = (int) Math.min(
                    getY(),
                    target.getY() + 8.0D
                );
                y >= target.getY() - 6.0D;
                --y
            ) {
                BlockPos floor = BlockPos.containing(point.x, y, point.z);
                Vec3 landing = new Vec3(point.x, y + 1.0D, point.z);
                if (
                    sturdyFloor(floor) &&
                    level().noCollision(
                        this,
                        getBoundingBox().move(
                            landing.subtract(position())
                        )
                    )
                ) return landing;
            }
        }
        return null;
    }

    private boolean sturdyFloor(BlockPos floor) {
        return level()
            .getBlockState(floor)
            .isFaceSturdy(level(), floor, Direction.UP);
    }

    /**
     * Turns yaw and body toward a point at 8 degrees per tick when flying and 18 on foot. Points
     * less than about 0.03 blocks away horizontally are ignored.
     */
    private void face(Vec3 target) {
        Vec3 direction = target.subtract(position());
        if (direction.horizontalDistanceSqr() < 0.001D) return;
        float desired =
            (float) (Mth.atan2(direction.z, direction.x) *
                180.0D / Math.PI) -
            90.0F;
        float turned = Mth.approachDegrees(
            getYRot(),
            desired,
            isFlying() ? 8.0F : 18.0F
        );
        setYRot(turned);
        setYBodyRot(turned);
    }

    /**
     * Spawns a summoning or explosion projectile 4.5 blocks above the feet and launches it.
     * Returns false if the entity cannot be created or added; only successful summoning shots
     * become pending slots.
     */
    private boolean shoot(
        ServerLevel level,
        LivingEntity target,
        boolean summon
    ) {
        MonarchProjectileEntity projectile = (
            summon
                ? ModEntities.MONARCH_SUMMON_PROJECTILE
                : ModEntities.MONARCH_EXPLOSION_PROJECTILE
        ).create(level, EntitySpawnReason.MOB_SUMMONED);
        if (projectile == null) return false;
        projectile.setPos(getX(), getY() + 4.5D, getZ());
        Vec3 destination = target.getBoundingBox().getCenter();
        if (summon) {
            // Summoning shots land in a ring three to seven blocks around the
            // target instead of at it.
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double spread = 3.0D + random.nextDouble() * 4.0D;
            destination = target
                .position()
                .add(
                    Math.cos(angle) * spread,
                    0.30D,
                    Math.sin(angle) * spread
                );
        }
        projectile.launch(this, destination);
        if (!level.addFreshEntity(projectile)) return false;
        if (summon) summons.add(
            new SummonSlot(
                projectile.getUUID(),
                projectile.blockPosition(),
                true
            )
        );
        triggerAnim("combat", "shoot");
        return true;
    }

    /** Converts a queued projectile reference to the real summon when it lands. */
    public void resolveSummon(UUID projectile, Mob summoned) {
        for (SummonSlot slot : summons) {
            if (!slot.id.equals(projectile)) continue;
            // A null mob means the projectile produced nothing, so its slot is freed; only the
            // first matching slot is changed.
            if (summoned == null) summons.remove(slot);
            else {
                slot.id = summoned.getUUID();
                slot.pos = summoned.blockPosition();
                slot.projectile = false;
            }
            return;
        }
    }

    /**
     * Drops slots whose entity is loaded and dead. An entity that cannot be found is dropped only
     * after the load grace, and only if its last known chunk is loaded; otherwise it is kept as
     * possibly unloaded.
     */
    private void refreshSummons(ServerLevel level) {
        summons.removeIf(slot -> {
            Entity live = level.getEntity(slot.id);
            if (live != null) {
                slot.pos = live.blockPosition();
                return !live.isAlive();
            }
            return loadGrace == 0 && level.hasChunkAt(slot.pos);
        });
    }

    /**
     * Removes the newest slots until at most capacity remain. Any loaded entity among them is
     * discarded with a burst of particles, and unloaded ones are just forgotten.
     */
    private void trimSummons(ServerLevel level, int capacity) {
        while (summons.size() > capacity) {
            SummonSlot slot = summons.remove(summons.size() - 1);
            Entity live = level.getEntity(slot.id);
            if (live != null) {
                level.sendParticles(
                    ParticleTypes.SCULK_SOUL,
                    live.getX(),
                    live.getY() + 0.5D,
                    live.getZ(),
                    20,
                    0.4D,
                    0.5D,
                    0.4D,
                    0.04D
                );
                live.discard();
            }
        }
    }

    /**
     * Timeline: for 14 ticks it hovers with particles circling at 0.7 radians per tick; at tick 14
     * it spawns the echo; from 14 to 42 it separates, with a particle bridge every 3 ticks; at 42
     * it trims summons to 2 and moves to ECHO_HOVER.
     */
    private void split(
        ServerLevel level,
        LivingEntity target
    ) {
        if (actionTicks < 14) {
            hover();
            if (actionTicks % 2 == 0) {
                double angle = actionTicks * 0.7D;
                level.sendParticles(
                    ParticleTypes.SCULK_SOUL,
                    getX() + Math.cos(angle) * 0.8D,
                    getY() + 2.5D,
                    getZ() + Math.sin(angle) * 0.8D,
                    2,
                    0.08D,
                    0.5D,
                    0.08D,
                    0.015D
                );
            }
            return;
        }
        // spawnEcho is retried each tick until it succeeds.
        if (!splitOnce) spawnEcho(level, target);
        separate(28);
        if (
            actionTicks % 3 == 0 && echoId != null &&
            level.getEntity(echoId) instanceof MonarchEntity echo
        ) {
            Vec3 bridge = position()
                .lerp(echo.position(), 0.5D)
                .add(0.0D, 2.5D, 0.0D);
            level.sendParticles(
                ParticleTypes.SCULK_SOUL,
                bridge.x,
                bridge.y,
                bridge.z,
                5,
                0.3D,
                0.6D,
                0.3D,
                0.02D
            );
        }
        if (actionTicks >= 42) {
            trimSummons(level, 2);
            changeAction(ECHO_HOVER);
        }
    }

    /**
     * Moves the body from {@code splitOrigin} to {@code splitDestination} along
     * a smoothstep curve over {@code duration} ticks, holding still when the
     * step would collide.
     */
    private void separate(int duration) {
        getNavigation().stop();
        setNoGravity(true);
        // During SPLITTING, movement starts after the 14-tick windup.
        int elapsed = action() == SPLITTING ? actionTicks - 14 : actionTicks;
        double t = Mth.clamp(elapsed / (double) duration, 0.0D, 1.0D);
        // Smoothstep: t = 0.25 gives 0.15625 and t = 0.5 gives 0.5, so motion starts and ends
        // gently.
        double eased = t * t * (3.0D - 2.0D * t);
        Vec3 goal = splitOrigin.lerp(splitDestination, eased);
        // Velocity is the whole gap to this tick's point on the curve, so the body follows the
        // curve instead of accelerating toward it.
        Vec3 movement = goal.subtract(position());
        setDeltaMovement(
            level()
                .noCollision(this, getBoundingBox()
                    .expandTowards(movement)
                    .deflate(0.01D))
                ? movement
                : Vec3.ZERO
        );
    }

    /**
     * Steps from 'from' along axis in 0.2 increments up to distance, and returns the last point
     * the current body box can sweep to without collision; if the first step is blocked, 'from'
     * itself.
     */
    private Vec3 separationPoint(Vec3 from, Vec3 axis, double distance) {
        Vec3 selected = from;
        for (double i = 0.2D; i <= distance + 0.001D; i += 0.2D) {
            Vec3 candidate = from.add(axis.scale(i));
            AABB swept = getBoundingBox().expandTowards(
                candidate.subtract(position())
            );
            if (!level().noCollision(this, swept)) break;
            selected = candidate;
        }
        return selected;
    }

    /**
     * Creates the echo at the parent's position, facing the same way and linked both ways. It
     * tries four directions: both sides of the target axis, then toward and away from the target.
     * It keeps the one whose echo point (up to 3.2 blocks out) and parent point (up to 1.2 blocks
     * the other way) end furthest apart, and ties keep the earlier direction.
     */
    private void spawnEcho(
        ServerLevel level,
        LivingEntity target
    ) {
        if (splitOnce) return;
        MonarchEntity echo =
            ModEntities.MONARCH_ECHO.create(
                level,
                EntitySpawnReason.MOB_SUMMONED
            );
        if (echo == null) return;
        Vec3 forward =
            valid(target)
                ? target
                    .position()
                    .subtract(position())
                    .multiply(1.0D, 0.0D, 1.0D)
                    .normalize()
                : new Vec3(0.0D, 0.0D, 1.0D);
        if (forward.lengthSqr() < 0.01D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        // Try both sides and both ends of the target axis and keep the one
        // that leaves the echo and the parent the most collision-free room to
        // move apart.
        Vec3 perpendicular = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 source = position();
        Vec3 echoGoal = source;
        Vec3 parentGoal = source;
        double bestSeparation = -1.0D;
        for (Vec3 direction :
            new Vec3[]{
                perpendicular,
                perpendicular.scale(-1.0D),
                forward,
                forward.scale(-1.0D)
            }) {
            Vec3 echoCandidate = separationPoint(source, direction, 3.20D);
            Vec3 parentCandidate =
                separationPoint(source, direction.scale(-1.0D), 1.20D);
            double separation =
                echoCandidate.distanceToSqr(parentCandidate);
            if (separation > bestSeparation) {
                bestSeparation = separation;
                echoGoal = echoCandidate;
                parentGoal = parentCandidate;
            }
        }
        echo.setPos(source);
        echo.setYRot(getYRot());
        echo.setYBodyRot(yBodyRot);
        echo.setYHeadRot(getYHeadRot());
        echo.ownerId = getUUID();
        echo.setTarget(target);
        // The echo's action and path are set before it joins the level, so its first tick already
        // runs ECHO_FORM.
        echo.changeAction(ECHO_FORM);
        echo.splitOrigin = source;
        echo.splitDestination = echoGoal;
        // If the level rejects the echo nothing is marked, and split tries again next tick.
        if (!level.addFreshEntity(echo)) return;
        splitOnce = true;
        echoId = echo.getUUID();
        echoPosition = echo.blockPosition();
        splitOrigin = source;
        splitDestination = parentGoal;
        playSound(
            ModSounds.MONARCH_DASH,
            1.1F,
            0.5F
        );
        level.sendParticles(
            ParticleTypes.SCULK_SOUL,
            getX(),
            getY() + 2.5D,
            getZ(),
            28,
            0.5D,
            1.1D,
            0.5D,
            0.04D
        );
    }

    /**
     * The owner counts as dead if the storage flag for its UUID is set, which covers deaths while
     * the echo was unloaded, or if the owner is loaded and not alive.
     */
    private boolean ownerDied(ServerLevel level) {
        CompoundTag table = level
            .getServer()
            .getCommandStorage()
            .get(DEAD_OWNERS);
        return (
            table.getBooleanOr(ownerId.toString(), false) ||
            level.getEntity(
                ownerId
            ) instanceof MonarchEntity parent && !parent.isAlive()
        );
    }

    /**
     * Kills the echo with a generic kill, then clears the owner's flag, so the entry is used up by
     * the single echo it was written for.
     */
    private void dieWithOwner(ServerLevel level) {
        setHealth(0.0F);
        die(damageSources().genericKill());
        CompoundTag table = level
            .getServer()
            .getCommandStorage()
            .get(DEAD_OWNERS);
        table.remove(ownerId.toString());
        level
            .getServer()
            .getCommandStorage()
            .set(DEAD_OWNERS, table);
    }

    @Override
    public void die(DamageSource source) {
        // announced is read before super.die sets dead, so the broadcast runs once and only for
        // the parent.
        boolean announced = !dead && !isEcho();
        // A dying echo tells a loaded parent directly that its echo is defeated.
        if (isEcho() && ownerId != null && level() instanceof ServerLevel level) {
            if (
                level.getEntity(ownerId) instanceof MonarchEntity parent
            ) parent.echoDefeated = true;
        }
        if (!isEcho() && level() instanceof ServerLevel level) {
            // A parent dying with its echo undefeated writes the flag first, then kills the echo
            // at once if it is loaded; an unloaded echo finds the flag through ownerDied on its
            // next tick.
            if (echoId != null && !echoDefeated) {
                CompoundTag table = level
                    .getServer()
                    .getCommandStorage()
                    .get(DEAD_OWNERS);
                table.putBoolean(getUUID().toString(), true);
                level
                    .getServer()
                    .getCommandStorage()
                    .set(DEAD_OWNERS, table);
                if (
                    level.getEntity(
                        echoId
                    ) instanceof MonarchEntity echo &&
                    echo.isAlive()
                ) echo.dieWithOwner(level);
            }
        }
        boss.removeAllPlayers();
        super.die(source);
        // The parent's death sound is sent to every player on the server at
        // their own camera position.
        if (announced && dead && !isSilent() && level() instanceof ServerLevel server) {
            Holder<SoundEvent> heard =
                Holder.direct(ModSounds.MONARCH_DEATH);
            float volume = getSoundVolume();
            float pitch = getVoicePitch();
            // One seed is shared, so every player hears the same sound variant.
            long seed = random.nextLong();
            for (ServerPlayer player : server
                .getServer()
                .getPlayerList()
                .getPlayers()) {
                Entity listener = player.getCamera();
                player.connection.send(
                    new ClientboundSoundPacket(
                        heard,
                        getSoundSource(),
                        listener.getX(),
                        listener.getEyeY(),
                        listener.getZ(),
                        volume,
                        pitch,
                        seed
                    )
                );
            }
        }
    }

    /**
     * Clears the bar's viewers on every removal, including unloads and discards that never go
     * through die.
     */
    @Override
    public void remove(RemovalReason reason) {
        boss.removeAllPlayers();
        super.remove(reason);
    }

    /**
     * Three GeckoLib controllers. movement picks a clip from the synced action each time it is
     * evaluated, blending over 3 ticks. combat and guard play nothing until triggerAnim fires one
     * of their named clips.
     */
    @Override
    public void registerControllers(
        AnimatableManager.ControllerRegistrar controllers
    ) {
        controllers.add(
            new AnimationController<>("movement", 3, state -> {
                // Priority: split, emerge, dive windup and dive first; then fly for any flying
                // action; then dash; then run above about 0.045 blocks per tick horizontally;
                // otherwise idle.
                state
                    .controller()
                    .setAnimation(
                        action() == SPLITTING
                            ? SPLIT
                            : action() == ECHO_FORM
                                ? EMERGE
                                : action() == DIVE_WINDUP
                                    ? WINDUP
                                    : action() == DIVE
                                        ? DIVE_ANIM
                                        : isFlying()
                                            ? FLY
                                            : entityData.get(DASHING)
                                                ? DASH
                                                : getDeltaMovement()
                                                        .horizontalDistanceSqr() >
                                                    0.002D
                                                    ? RUN
                                                    : IDLE
                    );
                return PlayState.CONTINUE;
            })
        );
        controllers.add(
            new AnimationController<>("combat", 0, state -> PlayState.STOP)
                .triggerableAnim("claw", CLAW)
                .triggerableAnim("shoot", SHOOT)
                .triggerableAnim("split", SPLIT)
        );
        controllers.add(
            new AnimationController<>(
                "guard",
                0,
                state ->
                    PlayState.STOP
            ).triggerableAnim("wing_guard", WING_GUARD)
        );
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Stores the action, its counters, the parent-echo links and the dive, dash, split and escape
     * vectors. Each summon slot follows under indexed keys (Summon0, SummonPos0, SummonPending0
     * and so on) after SummonCount.
     */
    @Override
    protected void addAdditionalSaveData(
        ValueOutput output
    ) {
        super.addAdditionalSaveData(output);
        output.putInt("MonarchAction", action());
        output.putInt("ActionTicks", actionTicks);
        output.putInt("PhaseSeen", phaseSeen);
        output.putInt("Shots", shots);
        output.putInt("ShotCooldown", shotCooldown);
        output.putDouble("FlightY", flightY);
        output.putBoolean("SplitOnce", splitOnce);
        output.putBoolean("EchoDefeated", echoDefeated);
        if (echoId != null)
            output.putString("EchoId", echoId.toString());
        if (ownerId != null)
            output.putString("MonarchOwner", ownerId.toString());
        output.putLong("EchoPosition", echoPosition.asLong());
        output.putDouble("DiveX", committedDive.x);
        output.putDouble("DiveY", committedDive.y);
        output.putDouble("DiveZ", committedDive.z);
        output.putDouble("DashX", dashVelocity.x);
        output.putDouble("DashY", dashVelocity.y);
        output.putDouble("DashZ", dashVelocity.z);
        output.putDouble("SplitOriginX", splitOrigin.x);
        output.putDouble("SplitOriginY", splitOrigin.y);
        output.putDouble("SplitOriginZ", splitOrigin.z);
        output.putDouble("SplitEndX", splitDestination.x);
        output.putDouble("SplitEndY", splitDestination.y);
        output.putDouble("SplitEndZ", splitDestination.z);
        output.putInt("EscapeStage", escapeStage);
        output.putInt("EscapeReturn", escapeReturnAction);
        output.putInt("EscapeCooldown", escapeCooldown);
        output.putDouble("EscapeX", escapeLanding.x);
        output.putDouble("EscapeY", escapeLanding.y);
        output.putDouble("EscapeZ", escapeLanding.z);
        output.putDouble("EscapeLift", escapeLiftY);
        output.putInt("SummonCount", summons.size());
        for (int i = 0; i < summons.size(); ++i) {
            SummonSlot slot = summons.get(i);
            output.putString("Summon" + i, slot.id.toString());
            output.putLong("SummonPos" + i, slot.pos.asLong());
            output.putBoolean("SummonPending" + i, slot.projectile);
        }
    }

    /**
     * Rebuilds state through changeAction first, which resets everything, then overwrites the
     * counters from the save with clamped values. Missing keys fall back to a fresh start for the
     * entity type.
     */
    @Override
    protected void readAdditionalSaveData(
        ValueInput input
    ) {
        super.readAdditionalSaveData(input);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && Math.abs(speed.getBaseValue() - 0.31D) < 1.0E-6D) {
            // Saves with the older base speed of 0.31 are moved to the current one.
            speed.setBaseValue(MOVEMENT_SPEED);
        }
        int restored =
            input.getIntOr("MonarchAction", isEcho() ? MELEE : OPENING_RISE);
        // The no-gravity flag restored by the base loading is captured before changeAction
        // overwrites it, so a ranged monarch saved in the air stays airborne.
        boolean previouslyFlying = isNoGravity();
        // Ids outside 0 to 14 load as MELEE.
        changeAction(
            restored < OPENING_RISE || restored > ESCAPE
                ? MELEE
                : restored
        );
        if (restored == RANGED) setNoGravity(previouslyFlying);
        actionTicks = Math.max(0, input.getIntOr("ActionTicks", 0));
        phaseSeen = Mth.clamp(
            input.getIntOr("PhaseSeen", 0),
            0,
            4
        );
        shots = Mth.clamp(input.getIntOr("Shots", 0), 0, 5);
        shotCooldown = input.getIntOr("ShotCooldown", 0);
        // Without a saved height, the climb target defaults to ten blocks above the loaded
        // position.
        flightY = input.getDoubleOr("FlightY", getY() + 10.0D);
        splitOnce = input.getBooleanOr("SplitOnce", false);
        echoDefeated = input.getBooleanOr("EchoDefeated", false);
        // Missing or malformed UUID strings become null links.
        echoId = readUuid(input.getStringOr("EchoId", ""));
        ownerId = readUuid(input.getStringOr("MonarchOwner", ""));
        echoPosition = BlockPos.of(input.getLongOr("EchoPosition", 0L));
        committedDive = new Vec3(
            input.getDoubleOr("DiveX", getX()),
            input.getDoubleOr("DiveY", getY()),
            input.getDoubleOr("DiveZ", getZ())
        );
        dashVelocity = new Vec3(
            input.getDoubleOr("DashX", 0.0D),
            input.getDoubleOr("DashY", 0.0D),
            input.getDoubleOr("DashZ", 0.0D)
        );
        splitOrigin = new Vec3(
            input.getDoubleOr("SplitOriginX", getX()),
            input.getDoubleOr("SplitOriginY", getY()),
            input.getDoubleOr("SplitOriginZ", getZ())
        );
        splitDestination = new Vec3(
            input.getDoubleOr("SplitEndX", getX()),
            input.getDoubleOr("SplitEndY", getY()),
            input.getDoubleOr("SplitEndZ", getZ())
        );
        escapeStage = Mth.clamp(input.getIntOr("EscapeStage", 0), 0, 2);
        escapeReturnAction =
            input.getIntOr("EscapeReturn", MELEE) == RANGED ? RANGED : MELEE;
        escapeCooldown = Mth.clamp(
            input.getIntOr("EscapeCooldown", 0),
            0,
            160
        );
        escapeLanding = new Vec3(
            input.getDoubleOr("EscapeX", getX()),
            input.getDoubleOr("EscapeY", getY()),
            input.getDoubleOr("EscapeZ", getZ())
        );
        escapeLiftY = input.getDoubleOr("EscapeLift", getY());
        escapeProgress = null;
        stuckTicks = 0;
        summons.clear();
        int summonCount =
            Mth.clamp(input.getIntOr("SummonCount", 0), 0, 8);
        for (int i = 0; i < summonCount; ++i) {
            UUID summon = readUuid(
                input.getStringOr("Summon" + i, "")
            );
            if (summon != null) summons.add(
                new SummonSlot(
                    summon,
                    BlockPos.of(
                        input.getLongOr("SummonPos" + i, 0L)
                    ),
                    input.getBooleanOr("SummonPending" + i, false)
                )
            );
        }
        // Restarts the grace period, so summons and the echo get 60 ticks to load before they
        // count as gone.
        loadGrace = 60;
    }

    /**
     * Returns null for an empty or malformed string instead of throwing.
     */
    private static UUID readUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
