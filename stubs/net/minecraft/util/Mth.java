// Stand-in for Minecraft's Mth.
package net.minecraft.util;

public final class Mth {
    public static final float HALF_PI = (float) (Math.PI / 2);

    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    private Mth() {}

    public static int floor(double value) { return (int) Math.floor(value); }
    public static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }
    public static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
    public static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    public static double lerp(double delta, double from, double to) { return from + delta * (to - from); }
    public static float lerp(float delta, float from, float to) { return from + delta * (to - from); }
    /**
     * Exact here, where the game uses a faster approximation.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    /**
     * Exact here; the game's sin and cos read a lookup table, so results differ slightly.
     */
    public static float sin(double value) { return (float) Math.sin(value); }
    public static float cos(double value) { return (float) Math.cos(value); }

    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static double wrapDegrees(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) wrapped -= 360.0;
        if (wrapped < -180.0) wrapped += 360.0;
        return wrapped;
    }

    public static float rotLerp(float delta, float from, float to) { return from + delta * wrapDegrees(to - from); }
    public static float approach(float value, float target, float step) { return value < target ? Math.min(value + step, target) : Math.max(value - step, target); }
    public static float approachDegrees(float value, float target, float step) { return approach(value, value + wrapDegrees(target - value), step); }
}
