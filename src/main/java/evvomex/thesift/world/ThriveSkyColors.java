/*
 * Computes Thrive sky RGBA colors: a base color tinted toward a warmer one inside two wavy bands
 * whose heights vary with longitude, plus a fixed orange sunrise glow that fades with elevation.
 */
package evvomex.thesift.world;

public final class ThriveSkyColors {
    /**
     * Packs the same color as sunrise()'s peak, alpha 95 with RGB 239, 163, 51.
     */
    public static final int SUNRISE_COLOR = 0x5F000000 | 0xEFA333;

    private ThriveSkyColors() {}

    public static float[] color(float longitude, float elevationDegrees) {
        double u = longitude * Math.PI * 2.0;
        // Longitude is in turns, and v maps elevation -14 to 0 and 90 to 1.
        double v = (elevationDegrees + 14f) / 104.0;

        double first = 0.18 + 0.12 * Math.sin(u * 2.0 + 0.6) + 0.035 * Math.sin(u * 4.0 - 0.8);
        double second = 0.50 + 0.16 * Math.sin(u - 1.2) + 0.035 * Math.sin(u * 3.0 + 0.4);
        double bands = Math.max(band(v, first, 0.105), band(v, second, 0.095));
        // The blend peaks at 0.72 at a band's center and fades to zero at the zenith and below -70
        // degrees.
        float blend = (float) (0.72 * bands
                * smooth((90f - elevationDegrees) / 25f)
                * smooth((elevationDegrees + 70f) / 45f));

        return new float[]{
                mix(96f, 190f, blend) / 255f,
                mix(213f, 222f, blend) / 255f,
                mix(200f, 150f, blend) / 255f,
                1f
        };
    }

    public static float[] sunrise(float elevationDegrees) {
        return new float[]{
                239f / 255f,
                163f / 255f,
                51f / 255f,
                (float) (95.0 / 255.0 * smooth(1.0 - Math.abs(elevationDegrees) / 22.0))
        };
    }

    private static double band(double v, double center, double width) {
        return smooth(1.0 - Math.abs(v - center) / width);
    }

    private static double smooth(double value) {
        double t = Math.max(0.0, Math.min(1.0, value));
        return t * t * (3.0 - 2.0 * t);
    }

    private static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
