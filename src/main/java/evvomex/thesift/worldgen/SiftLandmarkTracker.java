package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Positions of generated landmarks in the Sift, by kind, for the running world. Features record
 * from generation threads, so every access is synchronized; the records are kept with the world in
 * its command storage, as the rift lights are.
 */
public final class SiftLandmarkTracker {
    public enum Kind {
        ABANDONED_MAIN_PORTAL,
        ABANDONED_PORTAL_SIFT_WASTES, ABANDONED_PORTAL_OVERGROWN_CLEARING, ABANDONED_PORTAL_OVERGROWN_FOREST,
        ABANDONED_PORTAL_ICHOR_SNOWY_PEAKS, ABANDONED_PORTAL_SIFTSLATE_CAVES, ABANDONED_PORTAL_OVERGROWN_CAVES,
        ABANDONED_PORTAL_SOULSHALE_CAVES, ABANDONED_PORTAL_ORGANIC_DESERT, ABANDONED_PORTAL_CORAL_MEADOW,
        ABANDONED_PORTAL_CORAL_FOREST, ABANDONED_PORTAL_CORRUPTED_SIFT,
        SOULSHALE_SHELTER, PORTAL_VEGETATION_REPAIRED,
        SCULK_BLOB_RESIDENT_PENDING, SCULK_BLOB_RESIDENT_SPAWNED, SCULK_BLOB_MEMBER_SPAWNED,
        FLOWER_BLUE_SAUCER, FLOWER_GREEN_SAUCER, FLOWER_SUNBURST, FLOWER_WHISPERBLOOM,
        FLOWER_TORCHFLOWER, FLOWER_PITCHERFLOWER, FLOWER_WILDFLOWERS, FLOWER_SURVEYED_CHUNK
    }

    private static final Identifier KEY = Identifier.fromNamespaceAndPath("the_sift", "landmarks");
    private static final Map<Kind, Set<BlockPos>> RECORDED = new EnumMap<>(Kind.class);
    private static MinecraftServer server;

    static {
        for (Kind kind : Kind.values()) RECORDED.put(kind, new LinkedHashSet<>());
    }

    private SiftLandmarkTracker() {}

    /** Loads the world's records once per server; another world drops the old records. */
    public static synchronized void initialize(MinecraftServer current) {
        if (server == current) return;
        server = current;
        CompoundTag saved = current.getCommandStorage().get(KEY);
        for (Kind kind : Kind.values()) {
            Set<BlockPos> positions = RECORDED.get(kind);
            positions.clear();
            for (long packed : saved.getLongArray(kind.name()).orElse(new long[0])) positions.add(BlockPos.of(packed));
        }
    }

    private static void save() {
        if (server == null) return;
        CompoundTag root = new CompoundTag();
        for (Map.Entry<Kind, Set<BlockPos>> entry : RECORDED.entrySet()) {
            if (!entry.getValue().isEmpty()) root.putLongArray(entry.getKey().name(), entry.getValue().stream().mapToLong(BlockPos::asLong).toArray());
        }
        server.getCommandStorage().set(KEY, root);
    }

    public static synchronized void record(Kind kind, BlockPos pos) {
        if (RECORDED.get(kind).add(pos.immutable())) save();
    }

    public static synchronized boolean hasRecorded(Kind kind, BlockPos pos) {
        return RECORDED.get(kind).contains(pos);
    }

    public static synchronized void forget(Kind kind, BlockPos pos) {
        if (RECORDED.get(kind).remove(pos)) save();
    }

    public static synchronized List<BlockPos> snapshot(Kind kind) {
        return new ArrayList<>(RECORDED.get(kind));
    }

    /** The recorded positions within the straight-line radius of the centre. */
    public static synchronized List<BlockPos> near(Kind kind, BlockPos center, int radius) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : RECORDED.get(kind)) if (pos.distSqr(center) <= (double) radius * radius) found.add(pos);
        return found;
    }

    /** The recorded positions within the radius of any player in the level. */
    public static synchronized List<BlockPos> nearPlayers(Kind kind, ServerLevel level, int radius) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos pos : RECORDED.get(kind)) {
            for (ServerPlayer player : level.players()) {
                if (pos.distSqr(player.blockPosition()) <= (double) radius * radius) {
                    found.add(pos);
                    break;
                }
            }
        }
        return found;
    }

    /** The recorded position nearest the centre within the box, or null when none lies in it. */
    public static synchronized BlockPos nearestInVolume(Kind kind, BlockPos center, int horizontal, int vertical) {
        BlockPos best = null;
        for (BlockPos pos : RECORDED.get(kind)) {
            if (Math.abs(pos.getX() - center.getX()) > horizontal || Math.abs(pos.getZ() - center.getZ()) > horizontal
                    || Math.abs(pos.getY() - center.getY()) > vertical) continue;
            if (best == null || pos.distSqr(center) < best.distSqr(center)) best = pos;
        }
        return best;
    }

    /** The nearest recorded position within the radius other than the excluded one, which may be null. */
    public static synchronized Optional<BlockPos> nearestOther(Kind kind, BlockPos center, int radius, BlockPos exclude) {
        BlockPos best = null;
        for (BlockPos pos : RECORDED.get(kind)) {
            if (pos.equals(exclude) || pos.distSqr(center) > (double) radius * radius) continue;
            if (best == null || pos.distSqr(center) < best.distSqr(center)) best = pos;
        }
        return Optional.ofNullable(best);
    }

    /** Records a shelter at the entrance unless another lies within the separation; both in one step. */
    public static synchronized boolean tryClaimShelter(BlockPos entrance, int separation) {
        if (nearestOther(Kind.SOULSHALE_SHELTER, entrance, separation, null).isPresent()) return false;
        record(Kind.SOULSHALE_SHELTER, entrance);
        return true;
    }
}
