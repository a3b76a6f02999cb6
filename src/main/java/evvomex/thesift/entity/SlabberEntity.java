/*
 * A passive, breedable GeckoLib animal that spawns in the TheSiftDimension.LEVEL_KEY dimension and
 * licks nearby creatures. Spawning is limited to certain sturdy floor blocks. A custom navigation
 * advances waypoints loosely, and a custom look control keeps pitch and head locked to the body.
 * LickGoal picks a target, walks to it, and sets the synced DATA_LICKING flag while facing it; the
 * animation controller reads that flag to play the lick loop. The nextSocialTick field is shared
 * by the constructor and LickGoal to space out licking attempts.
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
import java.util.List;

import evvomex.thesift.advancement.ModAdvancements;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftSculkBlobResidents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class SlabberEntity extends Animal implements GeoEntity {
	/**
	 * Item tag read by isFood, which both the TemptGoal predicate and Animal's feeding and
	 * breeding logic rely on.
	 */
	public static final TagKey<Item> FOOD = TagKey.create(
			Registries.ITEM,
			Identifier.fromNamespaceAndPath("the_sift", "slabber_food"));
	public static final float MODEL_SCALE = 1.0F;
	public static final float WIDTH = 1.5F;
	public static final float HEIGHT = 1.6875F;
	public static final float EYE_HEIGHT = 1.3125F;

	/**
	 * Written by LickGoal and read by the animation controller, so the lick animation shows
	 * wherever the entity is rendered.
	 */
	private static final EntityDataAccessor<Boolean> DATA_LICKING =
			SynchedEntityData.defineId(SlabberEntity.class, EntityDataSerializers.BOOLEAN);

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
	private static final RawAnimation LICK = RawAnimation.begin().thenLoop("lick");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/** Earliest world time at which this slabber will consider another licking. */
	private long nextSocialTick;

	/**
	 * nextInt(141) yields 0..140, so the first lick attempt comes 100 to 240 ticks after
	 * construction.
	 */
	public SlabberEntity(EntityType<? extends Animal> type, Level level) {
		super(type, level);
		// Gentle yaw-only smoothing while idle; pitch and head stay locked to the body.
		this.lookControl = new LookControl(this) {
			@Override
			public void tick() {
				// lookAtCooldown is positive only while a goal has recently requested a look. Yaw
				// turns at most 10 degrees per tick, and only when no path or move target is
				// active, so turning never fights walking.
				if (this.lookAtCooldown > 0) {
					this.lookAtCooldown--;
					if (SlabberEntity.this.getNavigation().isDone()
							&& !SlabberEntity.this.getMoveControl().hasWanted()) {
						this.getYRotD().ifPresent(yaw ->
								SlabberEntity.this.setYRot(this.rotateTowards(
										SlabberEntity.this.getYRot(),
										yaw,
										Math.min(this.yMaxRotSpeed, 10.0F))));
					}
				}
				// Pitch and head yaw are reset every tick whether or not a look is active; this
				// matches getMaxHeadYRot returning 0.
				SlabberEntity.this.setXRot(0.0F);
				SlabberEntity.this.yHeadRot = SlabberEntity.this.getYRot();
			}
		};
		// Allows paths across water, which pairs with FloatGoal keeping the mob at the surface.
		getNavigation().setCanFloat(true);
		this.nextSocialTick = level.getGameTime() + 100L + this.random.nextInt(141);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 10.0D)
				.add(Attributes.STEP_HEIGHT, 1.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.2D)
				.add(Attributes.FOLLOW_RANGE, 16.0D)
				.add(Attributes.TEMPT_RANGE, 10.0D);
	}

	/**
	 * The sculk-blob exclusion applies only to NATURAL spawns. Every other reason still needs the
	 * dimension, the standard mob rules, a sturdy top face below, and a floor that is either
	 * accepted by SeedlingEntity.canSpawnOn or one of the four listed blocks.
	 */
	public static boolean checkSlabberSpawnRules(
			EntityType<SlabberEntity> type,
			ServerLevelAccessor level,
			EntitySpawnReason reason,
			BlockPos pos,
			RandomSource random) {
		BlockPos below = pos.below();
		BlockState floor = level.getBlockState(below);
		if (reason == EntitySpawnReason.NATURAL
				&& SiftSculkBlobResidents.blocksNaturalSpawn(level, pos)) {
			return false;
		}
		return level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
				&& Mob.checkMobSpawnRules(type, level, reason, pos, random)
				&& floor.isFaceSturdy(level, below, Direction.UP)
				&& (SeedlingEntity.canSpawnOn(floor)
						|| floor.is(Blocks.SCULK)
						|| floor.is(Blocks.BONE_BLOCK)
						|| floor.is(ModBlocks.ICHOR_SNOW_BLOCK)
						|| floor.is(ModBlocks.SIFT_RUBBLE));
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_LICKING, false);
	}

	/**
	 * Zero stops the head from turning relative to the body; the look control enforces this as
	 * well.
	 */
	@Override
	public int getMaxHeadYRot() {
		return 0;
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		return new SlabberNavigation(this, level);
	}

	/**
	 * Ground navigation that advances to the next waypoint within a width-based horizontal margin and a
	 * tolerant vertical band.
	 */
	private static final class SlabberNavigation extends GroundPathNavigation {
		SlabberNavigation(SlabberEntity mob, Level level) {
			super(mob, level);
		}

		@Override
		protected void followThePath() {
			Vec3 pos = this.getTempMobPos();
			Vec3 waypoint = this.path.getNextEntityPos(this.mob);
			// The margin is half the bounding width, clamped to [0.3, 0.55]. With WIDTH 1.5, half
			// is 0.75, which clamps to 0.55; a width of 0.4 gives 0.2, which rises to 0.3.
			this.maxDistanceToWaypoint = Math.max(0.3F, Math.min(0.55F, this.mob.getBbWidth() * 0.5F));
			// yUp is positive when the mob stands above the waypoint. The waypoint counts as
			// reached if it is less than 0.65 above the mob, or less than max(1.25, step height +
			// 0.25) below it. With STEP_HEIGHT 1.0, that band is 1.25.
			double yUp = this.mob.getY() - waypoint.y;
			if (Math.abs(this.mob.getX() - waypoint.x) <= this.maxDistanceToWaypoint
					&& Math.abs(this.mob.getZ() - waypoint.z) <= this.maxDistanceToWaypoint
					&& yUp > -0.65
					&& yUp < Math.max(1.25, this.mob.maxUpStep() + 0.25)) {
				// At most one waypoint is advanced per call; stuck detection runs either way.
				this.path.advance();
			}
			this.doStuckDetection(pos);
		}
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win when goals need the same flags, so panic, breeding and tempting all
		// preempt licking, while licking preempts following a parent and strolling.
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(1, new PanicGoal(this, 1.5D));
		goalSelector.addGoal(2, new BreedGoal(this, 1.0D));
		goalSelector.addGoal(3, new TemptGoal(this, 1.1D, stack -> isFood(stack), false));
		goalSelector.addGoal(4, new LickGoal());
		goalSelector.addGoal(5, new FollowParentGoal(this, 1.05D));
		goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
		goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 7.0F));
		goalSelector.addGoal(8, new LookAtPlayerGoal(this, Mob.class, 6.0F, 0.02F));
		goalSelector.addGoal(9, new RandomLookAroundGoal(this));
	}

	@Override
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
		// The partner is ignored; the offspring is simply a new slabber made for BREEDING.
		return ModEntities.SLABBER.create(level, EntitySpawnReason.BREEDING);
	}

	public boolean isFood(ItemStack stack) {
		return stack.is(FOOD);
	}

	@Override
	public int getMaxSpawnClusterSize() {
		return 4;
	}

	public boolean isLicking() {
		return entityData.get(DATA_LICKING);
	}

	/**
	 * Whether this slabber may lick the given entity: never itself or another slabber, only while calm, and
	 * never a mob that is targeting it, aggressive, or was recently hurt by it.
	 */
	public boolean canLick(LivingEntity entity) {
		// The 200-tick windows below are 10 seconds at 20 ticks per second. They cover both this
		// slabber being hurt recently and a candidate mob having recently been hurt by this
		// slabber.
		if (entity == this || entity instanceof SlabberEntity) {
			return false;
		}
		if (!entity.isAlive() || entity.isSpectator() || entity.level() != this.level()) {
			return false;
		}
		if (this.isInLove() || this.isOnFire() || entity.isInvisible()) {
			return false;
		}
		// Only targets within 1.25 blocks vertically qualify, which matches the vertical inflation
		// of the search box in canUse.
		if (Math.abs(entity.getY() - this.getY()) > 1.25) {
			return false;
		}
		if (this.getLastHurtByMob() != null && this.tickCount - this.getLastHurtByMobTimestamp() < 200) {
			return false;
		}
		if (entity instanceof Mob mob && (mob.getTarget() == this || mob.isAggressive()
				|| mob.getLastHurtByMob() == this && mob.tickCount - mob.getLastHurtByMobTimestamp() < 200)) {
			return false;
		}
		return entity != this.getLastHurtByMob() || this.tickCount - this.getLastHurtByMobTimestamp() >= 200;
	}

	/**
	 * Lick reach: a base reach (halved for babies) plus the target's half-width and a fixed margin.
	 */
	private double lickReach(LivingEntity entity) {
		// This is compared against the squared centre distance. For an adult and a target 0.6
		// wide: 1.35 + 0.3 + 0.5 = 2.15. For a baby: 0.675 + 0.3 + 0.5 = 1.475.
		double own = 1.35 * (this.isBaby() ? 0.5 : 1.0);
		return own + entity.getBbWidth() * 0.5 + 0.5;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return ModSounds.SLABBER_AMBIENT;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return ModSounds.SLABBER_HURT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModSounds.SLABBER_DEATH;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		playSound(ModSounds.SLABBER_STEP, 0.15F, 1.0F);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Animations blend over 5 ticks. Licking takes precedence over walking, so the lick loop
		// plays even if the mob is still sliding.
		controllers.add(new AnimationController("movement", 5, state -> {
			AnimationController<SlabberEntity> controller = state.controller();
			if (isLicking()) {
				controller.setAnimationSpeed(1.0D);
				controller.setAnimation(LICK);
			} else if (state.isMoving()) {
				controller.setAnimationSpeed(1.0D);
				controller.setAnimation(WALK);
			} else {
				controller.setAnimationSpeed(1.0D);
				controller.setAnimation(IDLE);
			}
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	/**
	 * On a cooldown timer the slabber picks a nearby visible, reachable entity, walks up to it and licks it
	 * while facing it, until contact time or the overall time limit runs out.
	 */
	private final class LickGoal extends Goal {
		/**
		 * ticks counts goal ticks; licks counts only ticks spent engaged and facing the target;
		 * pathDelay throttles re-pathing; path is null when the target was already in reach.
		 */
		private LivingEntity target;
		private Path path;
		private int ticks;
		private int licks;
		private int pathDelay;

		LickGoal() {
			// MOVE and LOOK make this goal exclusive with the stroll and look-at goals while it
			// runs.
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			// Ticking every game tick keeps the 160-tick and 56-lick limits in real ticks, as well
			// as the 10-tick re-path interval.
			return true;
		}

		@Override
		public boolean canUse() {
			if (level().getGameTime() < nextSocialTick) {
				return false;
			}
			if (isPassenger() || isLeashed() || isInLove()) {
				return false;
			}
			if (getLastHurtByMob() != null && tickCount - getLastHurtByMobTimestamp() < 200) {
				return false;
			}
			// The short cooldown is set before searching, so a failed search retries after 40 to
			// 100 ticks instead of every tick.
			nextSocialTick = level().getGameTime() + 40L + random.nextInt(61);
			List<LivingEntity> candidates = level().getEntitiesOfClass(
					LivingEntity.class, getBoundingBox().inflate(6.0D, 1.25D, 6.0D), SlabberEntity.this::canLick);
			while (!candidates.isEmpty()) {
				// Removing a random index tries each candidate at most once, in random order,
				// until one passes.
				LivingEntity candidate = candidates.remove(random.nextInt(candidates.size()));
				if (!getSensing().hasLineOfSight(candidate)) {
					continue;
				}
				double reach = lickReach(candidate);
				// Accuracy 0 asks for a path to the target's own block; canReach is false for a
				// partial path.
				Path route = getNavigation().createPath(candidate, 0);
				// Accept a candidate already within reach, or one with a complete path to it.
				if (distanceToSqr(candidate) > reach * reach && (route == null || !route.canReach())) {
					continue;
				}
				this.target = candidate;
				this.path = route;
				return true;
			}
			return false;
		}

		@Override
		public void start() {
			this.pathDelay = 0;
			this.licks = 0;
			this.ticks = 0;
			double reach = lickReach(target);
			// Walking starts only when the target is out of reach and a path exists.
			if (path != null && distanceToSqr(target) > reach * reach) {
				getNavigation().moveTo(path, 0.95D);
			}
		}

		@Override
		public boolean canContinueToUse() {
			// Ends after 8 seconds, after 56 engaged ticks, beyond 8 blocks (64 squared), on lost
			// sight, or once canLick fails.
			return target != null
					&& canLick(target)
					&& ticks < 160
					&& licks < 56
					&& distanceToSqr(target) < 64.0D
					&& getSensing().hasLineOfSight(target);
		}

		@Override
		public void tick() {
			ticks++;
			// Aims at 45% of the target's height, capped 1.15 above its feet. The custom look
			// control applies only yaw, capped at 10 degrees per tick, and only once navigation
			// has stopped.
			getLookControl().setLookAt(
					target.getX(),
					target.getY() + Math.min(target.getBbHeight() * 0.45, 1.15),
					target.getZ(),
					25.0F, 15.0F);
			double reach = lickReach(target);
			if (distanceToSqr(target) <= reach * reach) {
				getNavigation().stop();
				// Only lick once turned to within 20 degrees of the target.
				float faceYaw = (float) (Math.atan2(target.getZ() - SlabberEntity.this.getZ(),
						target.getX() - SlabberEntity.this.getX()) * 180.0 / Math.PI) - 90.0F;
				boolean engaged = Math.abs(Mth.wrapDegrees(faceYaw - SlabberEntity.this.getYRot())) <= 20.0F;
				// The flag stays false while the mob is still turning, so the lick animation waits
				// for alignment.
				entityData.set(DATA_LICKING, engaged);
				if (engaged) {
					licks++;
					// Award the advancement on the first contact with a player.
					if (licks == 1 && target instanceof ServerPlayer serverPlayer) {
						ModAdvancements.award(serverPlayer, "the_sift/awkward_moment");
					}
				}
				return;
			}
			// Out of reach: clear the flag and re-path toward the moving target every 10th tick
			// rather than every tick.
			entityData.set(DATA_LICKING, false);
			if (++pathDelay >= 10) {
				pathDelay = 0;
				getNavigation().moveTo(target, 0.95D);
			}
		}

		/**
		 * Clearing the flag ends the animation, and the cooldown set here is 240 to 600 ticks.
		 * canUse overwrites it only after this time passes.
		 */
		@Override
		public void stop() {
			entityData.set(DATA_LICKING, false);
			getNavigation().stop();
			this.target = null;
			this.path = null;
			// Long cooldown before the next social attempt.
			nextSocialTick = level().getGameTime() + 240L + random.nextInt(361);
		}
	}
}
