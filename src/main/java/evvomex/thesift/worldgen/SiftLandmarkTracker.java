package evvomex.thesift.worldgen;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

/** Positions of generated landmarks in the Sift, by kind, for the running server. */
public final class SiftLandmarkTracker {
    public enum Kind {
        FLOWER_BLUE_SAUCER, FLOWER_GREEN_SAUCER, FLOWER_SUNBURST, FLOWER_WHISPERBLOOM,
        FLOWER_TORCHFLOWER, FLOWER_PITCHERFLOWER, FLOWER_WILDFLOWERS, FLOWER_SURVEYED_CHUNK
    }

    private static final Map<Kind, Set<BlockPos>> RECORDED = new EnumMap<>(Kind.class);
    private static MinecraftServer server;

    static {
        for (Kind kind : Kind.values()) RECORDED.put(kind, ConcurrentHashMap.newKeySet());
    }

    private SiftLandmarkTracker() {}

    /** Starts afresh once for each server; later calls for the same server change nothing. */
    public static synchronized void initialize(MinecraftServer current) {
        if (server == current) return;
        server = current;
        RECORDED.values().forEach(Set::clear);
    }

    public static void record(Kind kind, BlockPos pos) {
        RECORDED.get(kind).add(pos.immutable());
    }

    public static boolean hasRecorded(Kind kind, BlockPos pos) {
        return RECORDED.get(kind).contains(pos);
    }

    /** The recorded position nearest the centre within the box, or null when none lies in it. */
    public static BlockPos nearestInVolume(Kind kind, BlockPos center, int horizontal, int vertical) {
        BlockPos best = null;
        for (BlockPos pos : RECORDED.get(kind)) {
            if (Math.abs(pos.getX() - center.getX()) > horizontal || Math.abs(pos.getZ() - center.getZ()) > horizontal
                    || Math.abs(pos.getY() - center.getY()) > vertical) continue;
            if (best == null || pos.distSqr(center) < best.distSqr(center)) best = pos;
        }
        return best;
    }
}
