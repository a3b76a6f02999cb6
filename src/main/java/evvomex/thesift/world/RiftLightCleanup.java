/*
 * Keeps a static map from dimension and position to the game time at which a rift light may be
 * removed, and mirrors it into command storage under the_sift:rift_lights. track, isManaged and
 * tick load the stored list lazily on first use. Every change rewrites the whole list. tick
 * deletes due lights, but only in loaded chunks and only when no loaded rift still covers the
 * position. clear resets the flag so that a later call reads storage again.
 */
package evvomex.thesift.world;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import evvomex.thesift.entity.RiftEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;

/** Tracks light blocks placed for rifts and removes them once they have expired. */
public final class RiftLightCleanup {
    /**
     * Key for one light; records compare by value, so the stored position must not change after
     * insertion.
     */
    private record Entry(ResourceKey<Level> dimension, BlockPos pos) {}

    private static final Identifier KEY = Identifier.fromNamespaceAndPath("the_sift", "rift_lights");
    private static final Map<Entry, Long> lights = new HashMap<>();
    /**
     * Static state outlives a single server, so clear must be called for the next server to reload
     * its own storage.
     */
    private static boolean initialized;

    private static void initialize(MinecraftServer server) {
        if (initialized) return;
        initialized = true;
        // A missing tag reads as an empty list, and list elements that are not compound tags are
        // ignored.
        for (Tag raw : server.getCommandStorage().get(KEY).getListOrEmpty("lights")) {
            if (!(raw instanceof CompoundTag data)) continue;
            try {
                ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION,
                        Identifier.parse(data.getStringOr("dimension", Level.OVERWORLD.identifier().toString())));
                BlockPos pos = new BlockPos(data.getIntOr("x", 0), data.getIntOr("y", 0), data.getIntOr("z", 0));
                lights.put(new Entry(dimension, pos), data.getLongOr("expires", 0L));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    private static void save(MinecraftServer server) {
        CompoundTag root = new CompoundTag();
        ListTag entries = new ListTag();
        for (Map.Entry<Entry, Long> light : lights.entrySet()) {
            CompoundTag data = new CompoundTag();
            Entry entry = light.getKey();
            data.putString("dimension", entry.dimension.identifier().toString());
            data.putInt("x", entry.pos.getX());
            data.putInt("y", entry.pos.getY());
            data.putInt("z", entry.pos.getZ());
            data.putLong("expires", light.getValue());
            entries.add(data);
        }
        root.put("lights", entries);
        server.getCommandStorage().set(KEY, root);
    }

    /** Records the game time at which the given light positions may be removed. */
    public static void track(ServerLevel level, Collection<BlockPos> positions, long expires) {
        // With no positions this returns before loading or saving anything.
        if (positions.isEmpty()) return;
        MinecraftServer server = level.getServer();
        initialize(server);
        boolean changed = false;
        for (BlockPos pos : positions) {
            Long old = lights.put(new Entry(level.dimension(), pos.immutable()), expires);
            // Storage is only rewritten when a position is new or its expiry changed; old is
            // unboxed, so the values are compared, not the references.
            changed |= old == null || old != expires;
        }
        if (changed) save(server);
    }

    public static boolean isManaged(ServerLevel level, BlockPos pos) {
        initialize(level.getServer());
        return lights.containsKey(new Entry(level.dimension(), pos));
    }

    public static void enqueue(ServerLevel level, Collection<BlockPos> positions) {
        // Expiry 0 makes the positions due on the next tick, which still keeps any light a loaded
        // rift covers.
        track(level, positions, 0L);
    }

    /**
     * Gives the latest expiry among loaded rifts in this level that own a light at pos, or 0 if
     * none does. The light slots sit two blocks above the anchor on the rift's centre line, at
     * along offsets 0 and plus or minus 3. For example, with anchor (10, 64, 10) long along X, the
     * slots are (10, 66, 10), (7, 66, 10) and (13, 66, 10).
     */
    private static long activeExpiry(ServerLevel level, BlockPos pos) {
        long expires = 0L;
        for (RiftEntity rift : RiftDirectory.loaded()) {
            if (rift.isRemoved() || rift.level() != level) continue;
            BlockPos relative = pos.subtract(rift.getAnchorPos());
            int along = rift.isLongAlongX() ? relative.getX() : relative.getZ();
            int across = rift.isLongAlongX() ? relative.getZ() : relative.getX();
            if (relative.getY() == 2 && across == 0 && (along == 0 || Math.abs(along) == 3))
                expires = Math.max(expires, rift.getExpiresAt());
        }
        return expires;
    }

    /** Removes expired lights in loaded chunks unless a loaded rift still uses them. */
    public static void tick(MinecraftServer server) {
        initialize(server);
        boolean changed = false;
        Iterator<Map.Entry<Entry, Long>> iterator = lights.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Entry, Long> light = iterator.next();
            Entry entry = light.getKey();
            ServerLevel level = server.getLevel(entry.dimension);
            // Entries for a dimension the server no longer has are dropped outright.
            if (level == null) {
                iterator.remove();
                changed = true;
                continue;
            }
            if (light.getValue() > level.getGameTime()) continue;
            long activeUntil = activeExpiry(level, entry.pos);
            // A live rift still covers the light, so the entry is pushed forward to that rift's
            // expiry instead of being removed.
            if (activeUntil > level.getGameTime()) {
                light.setValue(activeUntil);
                changed = true;
                continue;
            }
            LevelChunk chunk = level.getChunkSource().getChunkNow(entry.pos.getX() >> 4, entry.pos.getZ() >> 4);
            // Unloaded chunks are not loaded here; the entry stays and is checked again on a later
            // tick.
            if (chunk == null) continue;
            BlockState state = chunk.getBlockState(entry.pos);
            // Only a block that is still a light block is replaced, so anything else now in that
            // spot is left untouched.
            if (state.is(Blocks.LIGHT)) {
                // A waterlogged light becomes water, so removing it does not drain the water.
                BlockState replacement = state.getValue(BlockStateProperties.WATERLOGGED)
                        ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
                level.setBlock(entry.pos, replacement, Block.UPDATE_ALL);
            }
            // Lighting is rechecked and the entry is removed even when the block was no longer a
            // light block.
            level.getChunkSource().getLightEngine().checkBlock(entry.pos);
            iterator.remove();
            changed = true;
        }
        if (changed) save(server);
    }

    /** Drops the cached lights so they are reloaded from storage on next use. */
    public static void clear() { lights.clear(); initialized = false; }
    private RiftLightCleanup() {}
}
