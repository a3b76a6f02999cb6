/*
 * Splits a 25200-tick cycle into three equal tides, THRIVE, FLOW and ENDURE, and smooths each
 * change over the last 60 ticks of the outgoing tide. The blend weights and the shader time are
 * both derived from that window.
 */
package evvomex.thesift.world;

import net.minecraft.resources.Identifier;

public final class SiftTides {
    public static final Identifier CLOCK_ID = Identifier.fromNamespaceAndPath("the_sift", "the_sift");
    public static final int TIDE_TICKS = 8_400;
    public static final int TRANSITION_TICKS = 60;
    public static final int THRIVE_START = 0;
    public static final int FLOW_START = TIDE_TICKS;
    public static final int ENDURE_START = TIDE_TICKS * 2;
    public static final int PERIOD_TICKS = TIDE_TICKS * 3;

    private SiftTides() {}

    public enum Tide { THRIVE, FLOW, ENDURE }

    public static Tide tide(long ticks) {
        return Tide.values()[Math.floorMod(ticks, PERIOD_TICKS) / TIDE_TICKS];
    }

    public static boolean canSleep(long ticks, boolean thunderstorm) {
        return thunderstorm || tide(ticks) == Tide.ENDURE;
    }

    public static float thriveBlend(long ticks) { return blend(ticks, 0); }
    public static float flowBlend(long ticks) { return blend(ticks, 1); }
    public static float nightBlend(long ticks) { return blend(ticks, 2); }

    private static float blend(long ticks, int phase) {
        long tick = Math.floorMod(ticks, PERIOD_TICKS);
        int current = (int) (tick / TIDE_TICKS);
        int local = (int) (tick % TIDE_TICKS);
        // t rises from 0 to 1 over the final 60 ticks and is smoothstepped; at local tick 8370 it
        // is 0.5, so the current and the next tide each get half, and the two weights always sum
        // to 1.
        float t = Math.max(0f, Math.min(1f, (local - (TIDE_TICKS - TRANSITION_TICKS)) / (float) TRANSITION_TICKS));
        t = t * t * (3f - 2f * t);
        return (current == phase ? 1f - t : 0f) + ((current + 1) % 3 == phase ? t : 0f);
    }

    public static int shaderTime(long ticks) {
        long tick = Math.floorMod(ticks, PERIOD_TICKS);
        int phase = (int) (tick / TIDE_TICKS);
        int[] times = {1000, 3000, 18000};
        int start = times[phase], end = times[(phase + 1) % 3];
        // ENDURE's 18000 is pushed forward to 25000 so the change to THRIVE runs through midnight;
        // the result is reduced mod 24000, so 25000 becomes 1000.
        if (end < start) end += 24000;
        float t = 1f - blend(ticks, phase);
        return Math.floorMod(Math.round(start + (end - start) * t), 24000);
    }

}
