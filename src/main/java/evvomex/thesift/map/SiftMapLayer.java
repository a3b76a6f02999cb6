/*
 * Holds one map's extra per-pixel ARGB colors, where 0 means none, and pushes them to players as
 * compressed payloads. Every method is synchronized on the layer. Each change bumps a revision
 * that send() compares against the revision each player last received.
 */
package evvomex.thesift.map;

import java.util.Map;
import java.util.WeakHashMap;

import evvomex.thesift.network.MapColorsPayload;

import net.minecraft.server.level.ServerPlayer;

public final class SiftMapLayer {
    public static final int SIZE = 128 * 128;

    /**
     * Null whenever no pixel is nonzero; populated counts the nonzero pixels so that set() and
     * load() can drop the array.
     */
    private int[] pixels;
    private int populated;
    private long revision;
    private long encodedRevision = -1L;
    private byte[] encoded = new byte[0];
    private final Map<ServerPlayer, Long> sent = new WeakHashMap<>();

    public synchronized boolean set(int x, int y, int color) {
        if (pixels == null && color == 0) {
            return false;
        }
        if (pixels == null) {
            pixels = new int[SIZE];
        }

        // Nothing checks bounds here, so x and y must each be 0 to 127; for example, (3, 2) maps
        // to index 259.
        int index = x + y * 128;
        int old = pixels[index];
        if (old == color) {
            return false;
        }

        if (old == 0) {
            populated++;
        }
        if (color == 0) {
            populated--;
        }
        pixels[index] = color;
        if (populated == 0) {
            pixels = null;
        }
        revision++;
        return true;
    }

    public synchronized int get(int index) {
        return pixels == null ? 0 : pixels[index];
    }

    public synchronized int[] snapshot() {
        return pixels == null ? new int[0] : pixels.clone();
    }

    public synchronized void load(int[] values) {
        if (values.length != 0 && values.length != SIZE) {
            return;
        }

        pixels = values.length == 0 ? null : values.clone();
        populated = 0;
        if (pixels != null) {
            for (int color : pixels) {
                if (color != 0) {
                    populated++;
                }
            }
        }
        if (populated == 0) {
            pixels = null;
        }
        revision++;
    }

    public synchronized void send(ServerPlayer player, int mapId) {
        Long previous = sent.get(player);
        if (previous != null && previous == revision) {
            return;
        }
        // A player who was never sent anything gets no payload for an empty layer, while a player
        // sent data earlier still receives the now-empty payload.
        if (previous == null && pixels == null) {
            return;
        }

        // The encoding is cached per revision and shared by every player.
        if (encodedRevision != revision) {
            encoded = SiftMapEncoding.encode(snapshot());
            encodedRevision = revision;
        }
        MapColorsPayload.send(player, mapId, encoded);
        sent.put(player, revision);
    }
}
