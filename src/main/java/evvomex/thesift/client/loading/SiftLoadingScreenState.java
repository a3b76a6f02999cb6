/*
 * Keeps a single client-wide transition in static fields. begin records the source dimension,
 * stamps the start time on the monotonic nanosecond clock and marks the transition active; clear
 * ends it.
 */
package evvomex.thesift.client.loading;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Whether a portal transition is showing, from which dimension and since when. */
public final class SiftLoadingScreenState {
    private static ResourceKey<Level> source;
    private static long startedAtNanos;
    private static boolean active;

    private SiftLoadingScreenState() {}

    public static void begin(ResourceKey<Level> dimension, boolean rift) {
        source = dimension;
        startedAtNanos = System.nanoTime();
        active = true;
    }

    public static void clear() {
        active = false;
        source = null;
    }

    public static boolean isActive() { return active; }

    public static ResourceKey<Level> sourceDimension() { return source; }

    public static boolean isOlderThanSeconds(double seconds) {
        // This is always false once cleared; a limit of 1.5 seconds compares the elapsed
        // nanoseconds with 1.5e9.
        return active && System.nanoTime() - startedAtNanos > seconds * 1_000_000_000.0D;
    }
}
