/*
 * A drool projectile that moves itself each tick with its own gravity and drag, and turns into a
 * damaging cloud once it settles on top of a block. launchArc sets the starting velocity so the
 * flight ends at a chosen point. tick traces each step and passes any contact to onHit. Hitting an
 * entity or the side or underside of a block does not end it: it is set at the impact point,
 * slowed and sent downward. Only an upward face triggers land, which on the server spawns the
 * cloud and discards the projectile, and on the client hides it and scatters particles.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import evvomex.thesift.fluid.ProjectileFluidEffects;
import evvomex.thesift.particle.ModParticles;
import evvomex.thesift.sound.ModSounds;

import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PollinatorProjectileEntity extends Projectile implements GeoEntity {
    /**
     * launchArc's lift term uses this value, so the arc lands on target only under this gravity
     * with no drag.
     */
    public static final double GRAVITY = 0.045;
    public static final double PLAYER_GRAVITY = 0.05;
    /**
     * Synced so clients apply the same gravity and drag the server uses for player-thrown shots.
     */
    private static final EntityDataAccessor<Boolean> PLAYER_THROWN =
            SynchedEntityData.defineId(PollinatorProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    private static final RawAnimation SPIN = RawAnimation.begin().thenLoop("spin");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * After the first entity contact canHitEntity refuses every entity, so the projectile passes
     * through others until a block top stops it.
     */
    private boolean hitEntity;
    /**
     * Client-only: once set, tick does nothing until the server's removal arrives.
     */
    private boolean clientLanded;

    public PollinatorProjectileEntity(EntityType<? extends PollinatorProjectileEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PLAYER_THROWN, false);
    }

    public void setPlayerThrown() {
        this.entityData.set(PLAYER_THROWN, true);
    }

    /**
     * Flight time is the horizontal distance / 0.5, clamped to 16 to 32 ticks; each tick covers an
     * equal share of the distance. Extra lift of GRAVITY × (t − 1) / 2 cancels the drop, because
     * tick moves before applying gravity. For 10 blocks, t = 20 and vy = dy/20 + 0.4275, which
     * returns to dy after 20 ticks.
     */
    public void launchArc(Vec3 target) {
        Vec3 delta = target.subtract(this.position());
        double ticks = Math.max(16.0, Math.min(32.0, delta.horizontalDistance() / 0.5));
        this.setDeltaMovement(
                delta.x / ticks,
                delta.y / ticks + GRAVITY * (ticks - 1.0) * 0.5,
                delta.z / ticks);
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // SifterFamily members are never struck.
        return !this.hitEntity && !SifterFamily.isMember(entity) && super.canHitEntity(entity);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.clientLanded) {
            return;
        }
        // Projectiles fired by a Pollinator vanish on peaceful; player-thrown ones are unaffected.
        if (this.level() instanceof ServerLevel && this.getOwner() instanceof PollinatorEntity
                && this.level().getDifficulty() == Difficulty.PEACEFUL) {
            this.discard();
            return;
        }

        Vec3 velocity = this.getDeltaMovement();
        // The path is traced along the current velocity before moving; on contact onHit
        // repositions the projectile and this tick's move is skipped.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            this.onHit(hit);
            return;
        }

        this.setPos(this.position().add(velocity));
        this.updateRotation();
        boolean thrown = this.entityData.get(PLAYER_THROWN);
        FluidState fluid = this.level().getFluidState(this.blockPosition());
        // Submerged means the projectile sits below the fluid surface height inside its current
        // block.
        boolean submerged = !fluid.isEmpty()
                && this.getY() < this.blockPosition().getY() + fluid.getHeight(this.level(), this.blockPosition());
        // Drag is 0.6 in fluid and 0.99 for player throws; mob shots in air keep full speed, which
        // the launchArc arc depends on.
        double drag = submerged ? 0.6 : thrown ? 0.99 : 1.0;
        if (submerged) {
            ProjectileFluidEffects.spawnTrail(this, velocity);
        }
        this.setDeltaMovement(velocity.scale(drag).add(0.0, -(thrown ? PLAYER_GRAVITY : GRAVITY), 0.0));

        // Removed after 200 ticks on the server if it never lands.
        if (this.level() instanceof ServerLevel && this.tickCount >= 200) {
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        Vec3 impact = hit.getLocation();
        if (hit instanceof BlockHitResult block) {
            // A top-face hit lands slightly above the surface. Other faces push the impact 0.03
            // outward along the face normal so the next trace starts outside the block.
            if (block.getDirection() == Direction.UP) {
                this.land(impact.add(0.0, 0.015, 0.0));
                return;
            }
            impact = impact.add(block.getDirection().getUnitVec3().scale(0.03));
        } else {
            this.hitEntity = true;
        }

        this.setPos(impact);
        Vec3 velocity = this.getDeltaMovement();
        // Keeps 20% of horizontal speed and forces vy to -0.08 or lower, so a glancing hit always
        // drops; for example, vy 0.3 becomes -0.08.
        this.setDeltaMovement(
                velocity.x * 0.2,
                Math.min(-0.08, velocity.y),
                velocity.z * 0.2);
        // The abrupt repositioning and velocity change are pushed to clients so their copy follows
        // the deflection.
        this.needsSync = true;
        this.syncVelocity = true;
        this.updateRotation();
    }

    private void land(Vec3 ground) {
        // Stops a second landing for a projectile that is already removed or already landed on the
        // client.
        if (this.isRemoved() || this.clientLanded) {
            return;
        }
        this.setPos(ground);

        if (this.level() instanceof ServerLevel level) {
            // The cloud is active at once with a fixed 1.75 radius for 60 ticks and does not
            // shrink or shorten when it affects entities. It applies instant damage at amplifier
            // 1.
            AreaEffectCloud cloud = new AreaEffectCloud(level, ground.x, ground.y, ground.z);
            if (this.getOwner() instanceof LivingEntity owner) {
                cloud.setOwner(owner);
            }
            cloud.setCustomParticle(ModParticles.POLLINATOR_DROOL);
            cloud.setRadius(1.75f);
            cloud.setRadiusOnUse(0.0f);
            cloud.setRadiusPerTick(0.0f);
            cloud.setDurationOnUse(0);
            cloud.setWaitTime(0);
            cloud.setDuration(60);
            cloud.addEffect(new MobEffectInstance(MobEffects.INSTANT_DAMAGE, 1, 1));
            level.addFreshEntity(cloud);

            // Sounds are filed under the player category for player-owned shots and under hostile
            // otherwise.
            level.playSound(null, ground.x, ground.y, ground.z,
                    ModSounds.POLLINATOR_DROOL_EXPLOSION,
                    this.getOwner() instanceof Player ? SoundSource.PLAYERS : SoundSource.HOSTILE,
                    1.0f, 1.0f);
            level.sendParticles(ModParticles.POLLINATOR_DROOL,
                    ground.x, ground.y, ground.z, 24,
                    0.6, 0.015, 0.6, 0.03);
            level.playSound(null, ground.x, ground.y, ground.z,
                    ModSounds.POLLINATOR_DROOL_LAND,
                    this.getOwner() instanceof Player ? SoundSource.PLAYERS : SoundSource.HOSTILE,
                    1.0f, 1.0f);
            this.discard();
            return;
        }

        // On the client the projectile only hides and stops locally, since the server's discard
        // removes it shortly after.
        this.clientLanded = true;
        this.setDeltaMovement(Vec3.ZERO);
        this.setInvisible(true);
        this.emitLandingParticles(ground);
    }

    private void emitLandingParticles(Vec3 ground) {
        for (int i = 0; i < 24; ++i) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            // The square root spreads the 24 particles evenly over the disk area rather than
            // bunching them near the centre.
            double radius = Math.sqrt(this.random.nextDouble()) * 1.75;
            this.level().addParticle(ModParticles.POLLINATOR_DROOL,
                    ground.x + Math.cos(angle) * radius,
                    ground.y,
                    ground.z + Math.sin(angle) * radius,
                    (this.random.nextDouble() - 0.5) * 0.15,
                    0.01,
                    (this.random.nextDouble() - 0.5) * 0.15);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PlayerThrown", this.entityData.get(PLAYER_THROWN));
        output.putBoolean("HitEntity", this.hitEntity);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // PlayerThrown is read first; if it is absent, a "Straight" key is tried, then false.
        this.entityData.set(PLAYER_THROWN, input.getBooleanOr("PlayerThrown", input.getBooleanOr("Straight", false)));
        this.hitEntity = input.getBooleanOr("HitEntity", false);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single looping spin with no transition, played throughout the flight.
        controllers.add(new AnimationController<>("spin", 0, state -> {
            state.controller().setAnimation(SPIN);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
