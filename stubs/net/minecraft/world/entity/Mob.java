// Stand-in for Minecraft's Mob: goals, target, navigation and controls run each server tick; spawn rules, persistence and melee.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private final BodyRotationControl bodyRotationControl;
    private final Sensing sensing;
    private final java.util.Map<PathType, Float> pathfindingMalus = new java.util.EnumMap<>(PathType.class);
    protected int xpReward;
    private LivingEntity target;
    private boolean aggressive;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        navigation = createNavigation(level);
        bodyRotationControl = createBodyControl();
        sensing = new Sensing(this);
        registerGoals();
    }

    public void ate() {}

    public static AttributeSupplier.Builder createMobAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.ARMOR).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY);
    }

    /** Natural spawns need the block below to be solid ground. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The game's rule asks whether the block below is a valid spawn for this type; this stub
        // only tests whether it blocks motion.
        return reason == EntitySpawnReason.SPAWNER || level.getBlockState(pos.below()).blocksMotion();
    }

    protected void registerGoals() {}
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    protected BodyRotationControl createBodyControl() { return new BodyRotationControl(this); }
    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public Sensing getSensing() { return sensing; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    @Override public void setSpeed(float speed) { super.setSpeed(speed); setZza(speed); }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean requiresCustomPersistence() { return isPassenger(); }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }
    /**
     * This is fixed at false here, while the game's Mob reports its actual leash.
     */
    public boolean isLeashed() { return false; }
    public int getMaxSpawnClusterSize() { return 4; }
    public int getMaxHeadYRot() { return 40; }
    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, type.getMalus()); }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    protected SoundEvent getAmbientSound() { return null; }
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData group) { return group; }

    /** Outside Peaceful-proof persistence, a hostile mob leaves on Peaceful and any mob far from every player goes. */
    public void checkDespawn() {
        if (getType().getCategory() == MobCategory.MONSTER && level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) {
            discard();
            return;
        }
        if (persistenceRequired || requiresCustomPersistence() || !(level() instanceof ServerLevel level)) return;
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : level.players()) {
            double distance = player.distanceToSqr(this);
            if (distance < best) { best = distance; nearest = player; }
        }
        // Only the instant despawn beyond 128 blocks is kept; the game also despawns a mob at
        // random beyond 32 blocks once it has been idle for 600 ticks.
        if (nearest != null && best > 128.0 * 128.0 && removeWhenFarAway(best)) discard();
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        double reach = getBbWidth() / 2.0 + entity.getBbWidth() / 2.0 + 0.8;
        double dx = entity.getX() - getX(), dz = entity.getZ() - getZ(), dy = entity.getY() - getY();
        // The game instead tests an inflated attack box against the target's hitbox.
        return dx * dx + dz * dz <= reach * reach && Math.abs(dy) < Math.max(getBbHeight(), entity.getBbHeight()) + 0.5;
    }

    /** Hits the target with the attack damage attribute as a mob attack. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // This only deals damage; the game's attack also adds knockback and enchantment effects.
        return target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public void aiStep() {
        if (!noAi && !level().isClientSide()) serverAiStep();
        super.aiStep();
    }

    /** Targets, goals, then navigation and the controls, as the game's tick orders them. */
    protected void serverAiStep() {
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        // There is no customServerAiStep hook or jump control tick here, and goals are re-selected
        // every tick, where the game does so only every other tick.
        bodyRotationControl.clientTick();
    }
}
