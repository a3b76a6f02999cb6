/*
 * Keeps an opening beside its anchor block position, and on each server tick any non-spectator
 * player touching it goes through SiftTeleportManager.transfer. The anchor, the axis and the
 * expiry game time are saved; the axis is also synced so clients build the same box. On its first
 * server tick it places up to three light blocks and hands them to RiftLightCleanup with the
 * expiry. Closing, by expiry or a creative player's strike, queues those lights for removal and
 * discards the entity. RiftDirectory is told when the rift joins a server level and when it leaves
 * one.
 */
package evvomex.thesift.entity;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.world.RiftDirectory;
import evvomex.thesift.world.RiftLightCleanup;
import evvomex.thesift.world.SiftTeleportManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A rift: an opening 7 blocks long, 1 across and 5 high that carries players who step in. It lights
 * its opening two above its anchor and closes at its expiry, or when a creative player strikes it.
 */
public final class RiftEntity extends Entity {
    /**
     * False means the opening runs along Z; synced so the client's box matches the server's.
     */
    private static final EntityDataAccessor<Boolean> LONG_ALONG_X = SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Offsets along the long axis: the anchor's column and 3 blocks either way, which in a box
     * spanning 3 blocks before to 3 after the anchor are its middle and both end blocks.
     */
    private static final int[] LIGHT_OFFSETS = {0, -3, 3};
    /**
     * Null until the first server tick or a load sets it; getAnchorPos and makeBoundingBox use the
     * current block position until then.
     */
    private BlockPos anchor;
    /**
     * Long.MAX_VALUE means the rift never expires; a loaded rift without a stored expiry gets the
     * same value.
     */
    private long expiresAt = Long.MAX_VALUE;
    /**
     * Lights this rift owns, whether placed by it or already managed; close hands exactly these to
     * the cleanup queue.
     */
    private final List<BlockPos> lights = new ArrayList<>();
    /**
     * Not saved, so after a reload the first tick lights again, and a light it placed earlier is
     * re-adopted if RiftLightCleanup still manages it.
     */
    private boolean lit;

    public RiftEntity(EntityType<? extends RiftEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LONG_ALONG_X, false);
    }

    public BlockPos getAnchorPos() { return anchor == null ? blockPosition() : anchor; }
    public boolean isLongAlongX() { return getEntityData().get(LONG_ALONG_X); }
    public long getExpiresAt() { return expiresAt; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // Example: anchor (10, 64, 20) along X gives x 7 to 14, y 64 to 69, z 20 to 21, covering
        // blocks 7 through 13 along the axis.
        BlockPos base = anchor == null ? BlockPos.containing(position) : anchor;
        return isLongAlongX()
                ? new AABB(base.getX() - 3, base.getY(), base.getZ(), base.getX() + 4, base.getY() + 5, base.getZ() + 1)
                : new AABB(base.getX(), base.getY(), base.getZ() - 3, base.getX() + 1, base.getY() + 5, base.getZ() + 4);
    }

    /** A client learns the axis after the rift is added, so its box is set again when it arrives. */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // setPos rebuilds the box through makeBoundingBox, so the client's box turns to the newly
        // received axis.
        if (LONG_ALONG_X.equals(accessor)) setPos(position());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // getAnchorPos means a rift saved before its first tick stores its current block position.
        output.putLong("Anchor", getAnchorPos().asLong());
        output.putBoolean("LongAlongX", isLongAlongX());
        output.putLong("ExpiresAt", expiresAt);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing anchor becomes the current block position, and a missing expiry means it never
        // expires.
        anchor = BlockPos.of(input.getLongOr("Anchor", blockPosition().asLong()));
        getEntityData().set(LONG_ALONG_X, input.getBooleanOr("LongAlongX", false));
        expiresAt = input.getLongOr("ExpiresAt", Long.MAX_VALUE);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients stop here; lighting, closing and teleporting happen only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        // A freshly spawned rift anchors at the block it stands in on its first tick.
        if (anchor == null) anchor = blockPosition();
        // Lighting comes before the expiry check, so even a rift that is already expired places
        // and registers its lights before close queues them.
        if (!lit) light(level);
        if (level.getGameTime() >= expiresAt) {
            close(level);
            return;
        }
        AABB opening = getBoundingBox();
        // Checked every tick against every player in the level; overlapping boxes are enough, and
        // the second argument to transfer is always true here.
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator() && player.getBoundingBox().intersects(opening)) SiftTeleportManager.transfer(player, true);
        }
    }

    /** Lights the opening; a light this rift does not manage is a player's and stays theirs. */
    private void light(ServerLevel level) {
        lit = true;
        // EAST and SOUTH step along +X and +Z, the same long side the bounding box uses.
        Direction along = isLongAlongX() ? Direction.EAST : Direction.SOUTH;
        for (int offset : LIGHT_OFFSETS) {
            // Lights sit two blocks above the anchor, inside the 5-high opening.
            BlockPos pos = anchor.above(2).relative(along, offset);
            BlockState state = level.getBlockState(pos);
            FluidState fluid = state.getFluidState();
            // An existing light is adopted only when RiftLightCleanup already manages it; any
            // other light is left in place and not recorded.
            if (state.is(Blocks.LIGHT)) {
                if (RiftLightCleanup.isManaged(level, pos)) lights.add(pos);
            } else if (fluid.is(FluidTags.WATER) && fluid.isSource()) {
                level.setBlock(pos, Blocks.LIGHT.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true), Block.UPDATE_ALL);
                lights.add(pos);
            } else if (state.isAir()) {
                level.setBlock(pos, Blocks.LIGHT.defaultBlockState(), Block.UPDATE_ALL);
                lights.add(pos);
            }
        }
        // The list is tracked with the expiry even when no light could be placed.
        RiftLightCleanup.track(level, lights, expiresAt);
    }

    private void close(ServerLevel level) {
        // Lights are queued for RiftLightCleanup, not removed here.
        RiftLightCleanup.enqueue(level, lights);
        discard();
    }

    /** A creative player's strike closes the rift; nothing else hurts it. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage from anything but a creative player returns false and leaves the rift open.
        if (!(source.getEntity() instanceof Player player) || !player.isCreative()) return false;
        close(level);
        return true;
    }

    @Override
    public void onAddedToLevel() {
        // Only server-side rifts join the directory, while removal is reported from either side.
        if (level() instanceof ServerLevel) RiftDirectory.add(this);
    }

    @Override
    public void onRemovedFromLevel() {
        RiftDirectory.remove(this);
    }
}
