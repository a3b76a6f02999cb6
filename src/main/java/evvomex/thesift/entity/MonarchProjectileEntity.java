/*
 * A spinning projectile fired by a MonarchEntity comes in two kinds, told apart by entity type.
 * The damaging kind explodes on any hit. The summoning kind collides only with blocks and tries to
 * place a stalker or scavenger on a top face, bouncing off other faces. launch sets the owner and
 * velocity; tick ages the projectile and finds hits on the server, then moves it on both sides,
 * adding gravity once the synced FALLING flag is set. Every exit goes through finish, which for
 * summoning projectiles reports the summoned mob, or null, to the owner under this projectile's
 * UUID before discarding.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import evvomex.thesift.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MonarchProjectileEntity extends Projectile implements GeoEntity {
    public static final float MODEL_SCALE = 1.5F;

    /**
     * Synced so clients add the same downward pull in tick once a summoning projectile bounces or
     * fails to place its mob.
     */
    private static final EntityDataAccessor<Boolean> FALLING =
            SynchedEntityData.defineId(MonarchProjectileEntity.class, EntityDataSerializers.BOOLEAN);
    private static final RawAnimation SPIN = RawAnimation.begin().thenLoop("spin");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts server ticks only and is saved as FlightAge, so the 300-tick lifetime carries over a
     * reload.
     */
    private int age;

    public MonarchProjectileEntity(EntityType<? extends MonarchProjectileEntity> type, Level level) {
        super(type, level);
        // With gravity off, the only downward pull is the -0.045 per tick that tick adds while
        // falling.
        setNoGravity(true);
    }

    public boolean isSummoning() {
        return getType() == ModEntities.MONARCH_SUMMON_PROJECTILE;
    }

    public boolean isFalling() {
        return entityData.get(FALLING);
    }

    public void launch(MonarchEntity owner, Vec3 target) {
        setOwner(owner);
        // Speed in blocks per tick toward the target: 0.7 for summoning projectiles, 0.9 for
        // damaging ones.
        setDeltaMovement(target.subtract(position()).normalize().scale(isSummoning() ? 0.7D : 0.9D));
        playSound(ModSounds.MONARCH_PROJECTILE_LAUNCH, 1.0F, 0.68F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FALLING, false);
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Summoning projectiles hit no entity at all, so only blocks stop them; damaging ones pass
        // through members of SculkerFamily.
        return !isSummoning() && !SculkerFamily.contains(entity) && super.canHitEntity(entity);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server) {
            // Ends with no summon once past 300 ticks, on peaceful, or when the owner is a dead
            // Monarch; an owner of another type is not checked.
            if (++age > 300 || level().getDifficulty() == Difficulty.PEACEFUL
                    || getOwner() instanceof MonarchEntity owner && !owner.isAlive()) {
                finish(null);
                return;
            }

            // The ray covers the coming move before setPos, so the projectile stops at a surface
            // instead of passing through it.
            HitResult result = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (result.getType() != HitResult.Type.MISS) {
                onHit(result);
                return;
            }

            if (age % 3 == 0) {
                server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY(), getZ(), 1, 0.03D, 0.03D, 0.03D, 0.0D);
            }
        }

        // Runs on the client as well, so motion is predicted between syncs.
        setPos(position().add(getDeltaMovement()));
        updateRotation();
        if (isFalling()) {
            // For example, a bounce leaves y at -0.12, which becomes -0.165 and then -0.21 on the
            // following ticks.
            setDeltaMovement(getDeltaMovement().add(0.0D, -0.045D, 0.0D));
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // The isRemoved check stops a second hit from acting on a projectile that finish has
        // already discarded.
        if (!(level() instanceof ServerLevel server) || isRemoved()) return;
        setPos(result.getLocation());
        if (!isSummoning()) {
            explode(server);
            return;
        }
        if (!(result instanceof BlockHitResult blockHit)) return;
        if (blockHit.getDirection() == Direction.UP) {
            summon(server, blockHit);
            return;
        }
        // Bounce off a non-top face, damped and always heading downwards, then fall
        Vec3 velocity = getDeltaMovement();
        Direction face = blockHit.getDirection();
        double ax = face.getStepX(), ay = face.getStepY(), az = face.getStepZ();
        // Reflects the velocity as v - 2(v·n)n about the face normal n, then keeps 35%; for
        // example, (0.7,0,0) hitting a west face (n = -1,0,0) gives dot -0.7, then (-0.7,0,0),
        // then (-0.245,0,0), and y is forced to at most -0.12.
        double dot = velocity.x * ax + velocity.y * ay + velocity.z * az;
        Vec3 reflected = velocity.subtract(new Vec3(ax, ay, az).scale(2.0D * dot)).scale(0.35D);
        setDeltaMovement(reflected.x, Math.min(-0.12D, reflected.y), reflected.z);
        // Moves the projectile 0.06 out along the face normal so the next ray does not start
        // inside the block.
        setPos(position().add(ax * 0.06D, ay * 0.06D, az * 0.06D));
        entityData.set(FALLING, true);
        // Flags the changed position and velocity to be sent to clients, since the new motion
        // happens outside normal physics.
        needsSync = true;
        syncVelocity = true;
    }

    private void summon(ServerLevel server, BlockHitResult hit) {
        Mob summon = (random.nextBoolean() ? ModEntities.STALKER : ModEntities.SCAVENGER)
                .create(server, EntitySpawnReason.MOB_SUMMONED);
        if (summon == null) {
            finish(null);
            return;
        }
        Vec3 root = hit.getLocation().add(0.0D, 0.03D, 0.0D);
        boolean placed = false;
        // Search square rings of growing radius around the hit block for a free spot on solid ground
        for (int ring = 0; ring <= 3 && !placed; ring++) {
            for (int dx = -ring; dx <= ring && !placed; dx++) {
                for (int dz = -ring; dz <= ring && !placed; dz++) {
                    // Skips interior cells so each ring visits only its border: ring 0 is the hit
                    // block, ring 1 its 8 neighbours, and ring 3 24 cells, for 49 cells in all.
                    if (ring != 0 && Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos support = hit.getBlockPos().offset(dx, 0, dz);
                    // Candidates stay at the hit block's height and need a sturdy top face.
                    if (!server.getBlockState(support).isFaceSturdy(server, support, Direction.UP)) continue;
                    summon.setPos(root.x + dx, root.y, root.z + dz);
                    // The loop conditions stop at the first spot with no collision and no fluid,
                    // leaving the mob positioned there.
                    placed = server.noCollision(summon)
                            && server.getFluidState(summon.blockPosition()).isEmpty();
                }
            }
        }
        // With no spot, the projectile hops up 0.15 with up to ±0.2 of random sideways speed and
        // falls, so it lands and retries until its age runs out.
        if (!placed) {
            setPos(root.add(0.0D, 0.08D, 0.0D));
            entityData.set(FALLING, true);
            setDeltaMovement((random.nextDouble() - 0.5D) * 0.4D, 0.15D, (random.nextDouble() - 0.5D) * 0.4D);
            needsSync = true;
            syncVelocity = true;
            return;
        }
        summon.setPersistenceRequired();
        if (getOwner() instanceof MonarchEntity owner) {
            // The tag carries the owner's UUID on the summoned mob.
            summon.addTag("the_sift.monarch_owner=" + owner.getUUID());
            if (owner.getTarget() != null) {
                summon.setTarget(owner.getTarget());
            }
        }
        // If the mob cannot be added, the owner is told null.
        if (!server.addFreshEntity(summon)) {
            finish(null);
            return;
        }
        burst(server);
        finish(summon);
    }

    private void explode(ServerLevel server) {
        for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(3.0D), entity -> entity.isAlive() && !SculkerFamily.contains(entity))) {
            // Entities in the inflated box can lie more than 3 away from the centre, hence the
            // skip; damage is 4 + 8(1 - d/3), so 12 at d=0, 8 at d=1.5 and 4 at d=3.
            double distance = target.getBoundingBox().getCenter().distanceTo(position());
            if (distance > 3.0D || !clearPath(target)) continue;
            target.hurtServer(server, damageSources().indirectMagic(this, getOwner()),
                    (float) (4.0D + 8.0D * (1.0D - distance / 3.0D)));
            Vec3 away = target.position().subtract(position());
            // knockback pushes opposite to the x and z it is given, so the negated offset drives
            // the target away from the blast.
            target.knockback(0.6D, -away.x, -away.z, damageSources().indirectMagic(this, getOwner()), 0.0F);
        }
        burst(server);
        finish(null);
    }

    private boolean clearPath(LivingEntity target) {
        // Backs the start 0.08 against the flight direction, because the position was snapped to
        // the hit point and a ray from there could begin inside the struck block.
        Vec3 start = position().subtract(getDeltaMovement().normalize().scale(0.08D));
        return level().clip(new ClipContext(start, target.getBoundingBox().getCenter(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    private void burst(ServerLevel server) {
        server.sendParticles(isSummoning() ? ParticleTypes.SCULK_CHARGE_POP : ParticleTypes.SOUL_FIRE_FLAME,
                getX(), getY() + 0.1D, getZ(), 45, 0.5D, 0.5D, 0.5D, 0.08D);
        playSound(ModSounds.MONARCH_PROJECTILE_EXPLODE, 1.0F, 0.75F);
    }

    private void finish(Mob summon) {
        if (isSummoning() && getOwner() instanceof MonarchEntity owner) {
            owner.resolveSummon(getUUID(), summon);
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("FlightAge", age);
        output.putBoolean("Falling", isFalling());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        age = input.getIntOr("FlightAge", 0);
        // Restores the synced flag, so a reloaded projectile keeps falling.
        entityData.set(FALLING, input.getBooleanOr("Falling", false));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller loops the spin animation with no transition time.
        controllers.add(new AnimationController<>("spin", 0, state -> {
            state.controller().setAnimation(SPIN);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
