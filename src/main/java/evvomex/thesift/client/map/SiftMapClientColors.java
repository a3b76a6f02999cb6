/*
 * Keeps per-map pixel colors received from the server, keyed by map id, and answers pixel lookups
 * with a fallback. A decoded array replaces a map's entry and an empty one removes it. Undecodable
 * data is logged and ignored, leaving any earlier entry in place.
 */
package evvomex.thesift.client.map;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import evvomex.thesift.TheSiftMod;
import evvomex.thesift.map.SiftMapEncoding;
import evvomex.thesift.network.MapColorsPayload;

public final class SiftMapClientColors {
    private static final Map<Integer, int[]> MAPS = new HashMap<>();

    private SiftMapClientColors() {}

    public static void accept(MapColorsPayload payload) {
        try {
            int[] colors = SiftMapEncoding.decode(payload.colors());
            if (colors.length == 0) {
                MAPS.remove(payload.mapId());
            } else {
                MAPS.put(payload.mapId(), colors);
            }
        } catch (IOException failure) {
            TheSiftMod.LOGGER.warn("Ignoring invalid map color data for map {}", payload.mapId(), failure);
        }
    }

    public static int get(int id, int x, int y, int fallback) {
        int[] pixels = MAPS.get(id);
        if (pixels == null) {
            return fallback;
        }

        // Row-major with rows of 128, so x and y are expected in 0..127; (5, 2) reads index 261. A
        // stored 0 means no override and yields the fallback.
        int color = pixels[x + y * 128];
        return color == 0 ? fallback : color;
    }

    public static void clear() {
        MAPS.clear();
    }
}
