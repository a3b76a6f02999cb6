// Stand-in for Minecraft's Entity: its type, level, position, motion, box and synced data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = IDS.incrementAndGet();
    /**
     * The UUID is built from the counter id here, so it repeats from run to run, while Minecraft
     * draws a random UUID.
     */
    private UUID uuid = new UUID(0x5EF7L, id);
    /**
     * The random source is seeded with the id here, so its rolls repeat between runs. Minecraft's
     * entity random is not tied to the id.
     */
    protected final RandomSource random = RandomSource.create(id);
    protected final SynchedEntityData entityData = new SynchedEntityData();
    private boolean invulnerable;
    private boolean removed;
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public int tickCount;
    public float yRotO;
    public float xRotO;
    public boolean horizontalCollision;
    public boolean noPhysics;
    public boolean verticalCollision;
    public boolean needsSync;
    public boolean syncVelocity;
    public double fallDistance;
    private boolean noGravity;
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    private boolean invisible;
    private boolean silent;
    private int remainingFireTicks;
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    private net.minecraft.network.chat.Component customName;
    private boolean glowingTag;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        defineSynchedData(new SynchedEntityData.Builder(entityData));
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
    protected void addAdditionalSaveData(ValueOutput output) {}
    protected void readAdditionalSaveData(ValueInput input) {}
    public void saveWithoutId(ValueOutput output) { addAdditionalSaveData(output); }
    public void load(ValueInput input) { readAdditionalSaveData(input); }
    public void onAddedToLevel() {}
    public void onRemovedFromLevel() {}
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yRot) {}
    public void setYBodyRot(float yRot) {}
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isInLava() { return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.LAVA); }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public java.util.List<Entity> getPassengers() { return passengers; }

    public boolean startRiding(Entity ridden) {
        if (vehicle != null || ridden == this) return false;
        vehicle = ridden;
        ridden.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public boolean hasCustomName() { return customName != null; }
    public net.minecraft.network.chat.Component getName() { return getDisplayName(); }
    public void setGlowingTag(boolean glowing) { glowingTag = glowing; }
    public boolean isCurrentlyGlowing() { return glowingTag; }
    public int getTeamColor() { return 0xFFFFFF; }
    public void setCustomName(net.minecraft.network.chat.Component name) { customName = name; }
    public net.minecraft.network.chat.Component getDisplayName() {
        return customName != null ? customName : net.minecraft.network.chat.Component.translatable(type.getDescriptionId());
    }
    /**
     * This is 0.85 of the height here, and the type's eye height is ignored. Minecraft uses that
     * eye height, so for the 0.6-tall allay it gives 0.36 rather than 0.51.
     */
    public double getEyeY() { return y + getBbHeight() * 0.85; }
    public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 point) { return distanceToSqr(point.x, point.y, point.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    /**
     * The sound is always NEUTRAL here, even when getSoundSource is overridden. Minecraft plays
     * the sound in the entity's getSoundSource.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {}
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public float maxUpStep() { return 0.6F; }
    public int getMaxFallDistance() { return 3; }
    /**
     * Here fire-immune entities still take fire damage, and no damage type bypasses
     * invulnerability. Minecraft checks both of these.
     */
    public boolean isInvulnerableToBase(DamageSource source) { return isRemoved() || invulnerable && !source.isCreativePlayer(); }
    public net.minecraft.world.entity.projectile.ProjectileDeflection deflection(net.minecraft.world.entity.projectile.Projectile projectile) {
        return net.minecraft.world.entity.projectile.ProjectileDeflection.NONE;
    }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    public boolean isEyeInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getEyePosition())).is(fluid);
    }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); setRot(yRot, xRot); }
    public void snapTo(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Adds the input, turned to the entity's facing and scaled to the speed, to its motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
        setDeltaMovement(deltaMovement.add(new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin)));
    }
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}
    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}
    /**
     * The reason is dropped here, while Minecraft keeps it as the entity's removal reason.
     */
    public void remove(RemovalReason reason) { discard(); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    /** Drops the stack at the entity's feet. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(ServerLevel level, net.minecraft.world.level.ItemLike item) {
        return spawnAtLocation(level, new net.minecraft.world.item.ItemStack(item));
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
    public boolean isAttackable() { return true; }
    public boolean isAlliedTo(Entity other) { return considersEntityAsAlly(other) || other.considersEntityAsAlly(this); }
    protected boolean considersEntityAsAlly(Entity other) { return false; }
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public int getId() { return id; }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public DamageSources damageSources() { return new DamageSources(); }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() {
        removed = true;
        level.entities.remove(this);
        onRemovedFromLevel();
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getBbHeight() * 0.85, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    /**
     * This checks whether the block just under the feet is not air. Minecraft instead keeps a flag
     * that move sets from collisions.
     */
    public boolean onGround() { return !level.getBlockState(BlockPos.containing(x, y - 1.0E-4, z)).isAir(); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB getBoundingBox() { return makeBoundingBox(position()); }

    protected AABB makeBoundingBox(Vec3 at) {
        double half = getBbWidth() / 2.0;
        return new AABB(at.x - half, at.y, at.z - half, at.x + half, at.y + getBbHeight(), at.z + half);
    }

    /**
     * This moves straight through blocks and never sets the collision flags or the fall distance.
     * Minecraft's move collides with the world.
     */
    public void move(MoverType type, Vec3 motion) { setPos(x + motion.x, y + motion.y, z + motion.z); }
    public void updateRotation() {}
    protected void doWaterSplashEffect() {}

    public boolean isInWater() {
        return level.getFluidState(blockPosition()).getType().isSame(Fluids.WATER);
    }

    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The first block that is not air along the view, within the distance. */
    public HitResult pick(double distance, float partialTick, boolean includeFluids) {
        // This samples the ray every 0.05 blocks, reports any non-air block as hit on face UP, and
        // ignores includeFluids. Minecraft clips against block shapes and gives the real face.
        Vec3 eyes = getEyePosition(), view = getViewVector(partialTick);
        for (double step = 0; step <= distance; step += 0.05) {
            Vec3 point = eyes.add(view.scale(step));
            BlockPos pos = BlockPos.containing(point);
            if (!level.getBlockState(pos).isAir()) return new BlockHitResult(point, Direction.UP, pos, false);
        }
        Vec3 end = eyes.add(view.scale(distance));
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    public void tick() { baseTick(); }
    /**
     * This only counts ticks. Fire ticks never go down here, so isOnFire stays true once lit,
     * unlike Minecraft's baseTick, which burns them down.
     */
    public void baseTick() { tickCount++; }
}
