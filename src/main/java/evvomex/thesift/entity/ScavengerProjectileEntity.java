/*
 * A homing projectile that flies without gravity, bends its velocity toward a living target, and
 * on impact deals magic damage credited to its owner before bursting and removing itself. launch()
 * should run after the spawn position is set, because it aims from that position. The target is
 * kept as a live reference and as a UUID, so it can be found again after saving and loading. It is
 * discarded after 200 ticks, on Peaceful, when its target becomes invalid, or when it takes
 * damage.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.UUID;

import evvomex.thesift.sound.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ScavengerProjectileEntity extends Projectile implements GeoEntity
{
    public static final float DAMAGE = 6.0F;

    private static final RawAnimation SPIN = RawAnimation.begin().thenLoop("spin");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * targetId is saved; target is a cached reference re-resolved from targetId when null; age
     * counts flight ticks and is saved too.
     */
    private UUID targetId;
    private LivingEntity target;
    private int age;

    public ScavengerProjectileEntity(
            final EntityType<? extends ScavengerProjectileEntity> type,
            final Level level
    )
    {
        super(type, level);
        setNoGravity(true);
    }

    public void launch(final LivingEntity owner, final LivingEntity victim)
    {
        setOwner(owner);
        target = victim;
        targetId = victim.getUUID();
        // Starts at 0.22 blocks per tick toward the victim's eyes.
        setDeltaMovement(victim.getEyePosition().subtract(position()).normalize().scale(0.22D));
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder)
    {
    }

    @Override
    public boolean isPickable()
    {
        // Pickable while present, so it can be struck, and hurtServer then destroys it.
        return !isRemoved();
    }

    @Override
    protected boolean canHitEntity(final Entity entity)
    {
        return !SculkerFamily.contains(entity) && super.canHitEntity(entity);
    }

    @Override
    public void tick()
    {
        super.tick();
        if (!(level() instanceof ServerLevel level))
        {
            // Clients only move it forward by its synced velocity; collisions and homing happen on
            // the server.
            setPos(position().add(getDeltaMovement()));
            updateRotation();
            return;
        }
        // age is incremented before the check, so the projectile is removed on its 201st tick.
        if (++age > 200 || level().getDifficulty() == Difficulty.PEACEFUL)
        {
            discard();
            return;
        }

        // After loading, only the UUID is known; until the entity is found, the projectile keeps
        // flying straight.
        if (target == null && targetId != null
                && level.getEntity(targetId) instanceof LivingEntity living)
        {
            target = living;
        }
        // An abandoned target makes the projectile vanish with no burst or damage.
        if (target != null && (!target.isAlive()
                || target.isSpectator()
                || target.level() != level()
                || SculkerFamily.contains(target)
                || target instanceof Player player && player.isCreative()))
        {
            discard();
            return;
        }
        // Steer gradually towards the target's centre.
        if (target != null)
        {
            final Vec3 desired = target.getBoundingBox().getCenter()
                    .subtract(position()).normalize().scale(0.32D);
            // Blends 86% of the old velocity with 14% of a 0.32 vector toward the target's centre,
            // so speed moves toward 0.32. Straight at the target from launch: 0.22 × 0.86 + 0.32 ×
            // 0.14 ≈ 0.234.
            setDeltaMovement(getDeltaMovement().scale(0.86D).add(desired.scale(0.14D)));
            needsSync = true;
            syncVelocity = true;
        }

        // Collision is checked along this tick's movement before moving, so a hit stops the move.
        final HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS)
        {
            onHit(hit);
            return;
        }
        // Leaves a trail particle every third tick.
        if (age % 3 == 0)
        {
            level.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    getX(),
                    getY(),
                    getZ(),
                    1,
                    0.025D,
                    0.025D,
                    0.025D,
                    0.0D
            );
        }
        setPos(position().add(getDeltaMovement()));
        updateRotation();
    }

    @Override
    protected void onHit(final HitResult result)
    {
        if (!(level() instanceof ServerLevel level) || isRemoved())
        {
            return;
        }
        // Snaps to the hit point so the burst appears there. Block hits, and living entities that
        // the SculkerFamily check excludes, get the burst without damage.
        setPos(result.getLocation());
        if (result instanceof final EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity victim
                && !SculkerFamily.contains(victim))
        {
            victim.hurtServer(
                    level,
                    damageSources().indirectMagic(this, getOwner()),
                    DAMAGE
            );
        }
        level.sendParticles(
                ParticleTypes.SOUL_FIRE_FLAME,
                getX(),
                getY(),
                getZ(),
                24,
                0.3D,
                0.3D,
                0.3D,
                0.045D
        );
        playSound(ModSounds.SCAVENGER_PROJECTILE_EXPLODE, 0.8F, 1.1F);
        discard();
    }

    @Override
    public boolean hurtServer(
            final ServerLevel level,
            final DamageSource source,
            final float damage
    )
    {
        // Any damage it is not immune to destroys it with a smaller burst and counts as landed.
        if (isRemoved() || isInvulnerableToBase(source))
        {
            return false;
        }
        if (level() instanceof ServerLevel particlesLevel)
        {
            particlesLevel.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    getX(),
                    getY(),
                    getZ(),
                    12,
                    0.12D,
                    0.12D,
                    0.12D,
                    0.02D
            );
        }
        playSound(ModSounds.SCAVENGER_PROJECTILE_EXPLODE, 0.8F, 1.1F);
        discard();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output)
    {
        super.addAdditionalSaveData(output);
        if (targetId != null)
        {
            output.putString("HomingTarget", targetId.toString());
        }
        output.putInt("FlightAge", age);
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input)
    {
        super.readAdditionalSaveData(input);
        final String saved = input.getStringOr("HomingTarget", "");
        try
        {
            // A missing or malformed UUID leaves no target, so the projectile flies on without
            // homing.
            targetId = saved.isEmpty() ? null : UUID.fromString(saved);
        }
        catch (final IllegalArgumentException ignored)
        {
            targetId = null;
        }
        age = input.getIntOr("FlightAge", 0);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers)
    {
        // The spin animation loops throughout the flight.
        controllers.add(new AnimationController<>("spin", 0, state ->
        {
            state.controller().setAnimation(SPIN);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return cache;
    }
}
