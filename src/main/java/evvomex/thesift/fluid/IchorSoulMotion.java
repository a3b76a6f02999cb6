package evvomex.thesift.fluid;

/// Shared fade and drift curves for ichor soul particles.
public final class IchorSoulMotion {
    public static final int AIR_LIFETIME = 60;
    public static final double AIR_RISE = 16.0D;
    public static final double CANYON_RISE = 16.0D;

    private IchorSoulMotion() {
    }

    /// Smoothstep of the value clamped to [0, 1].
    public static float smooth(double value) {
        double x = Math.max(0.0D, Math.min(1.0D, value));
        // For example, 0.5 gives 0.5, and 0.25 gives 0.15625.
        return (float) (x * x * (3.0D - 2.0D * x));
    }

    /**
     * For example, with a maximum age of 60, age 4 gives 0.88 * 0.5 * 1 = 0.44. Alpha is 0 at age
     * 0 and at the maximum age.
     */
    public static float airAlpha(int age, int maximumAge) {
        // Fade in over the first 8 ticks and out over the last 15.
        return 0.88F
                * smooth(age / 8.0D)
                * smooth((maximumAge - age) / 15.0D);
    }

    public static float canyonAlpha(double rise) {
        // Fade out over the last 2.5 blocks of the rise.
        return 0.86F * smooth((AIR_RISE - rise) / 2.5D);
    }

    public static double wander(int age, double phase) {
        // These are two slow sines with different rates, so the sway never exceeds 0.1 blocks and
        // the pattern is hard to see repeating.
        return Math.sin(phase + age * 0.11D) * 0.065D
                + Math.sin(phase * 1.7D + age * 0.047D) * 0.035D;
    }
}
