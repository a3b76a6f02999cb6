/*
 * Checks ThriveSkyColors: the sky bands fade to the base colour at the zenith and far below the
 * horizon, and the sunrise glow has alpha only near the horizon.
 */
package evvomex.thesift.world;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ThriveSkyColorsTest {
    private static final float[] BASE = {96f / 255f, 213f / 255f, 200f / 255f, 1f};

    private static double blend(float longitude, float elevation) {
        // Turns the red channel back into a band weight between the base red of 96 and 190, which
        // is 94 above it. For example, a red of about 163.7 out of 255 gives 0.72.
        return (ThriveSkyColors.color(longitude, elevation)[0] * 255.0 - 96.0) / 94.0;
    }

    @Test
    void theBandsFadeOutAtTheZenithAndFarBelowTheHorizon() {
        for (float longitude : new float[] {0f, 0.3f, 0.77f}) {
            assertArrayEquals(BASE, ThriveSkyColors.color(longitude, 90f), 1e-6f);
            assertArrayEquals(BASE, ThriveSkyColors.color(longitude, -70f), 1e-6f);
        }
        double strongest = 0;
        // Scans longitude 0 in steps of 0.01 from -25 to 65 degrees of elevation. The strongest
        // weight found must be 0.72, and the weight at 80 must be below it.
        for (float elevation = -25f; elevation <= 65f; elevation += 0.01f) strongest = Math.max(strongest, blend(0f, elevation));
        assertEquals(0.72, strongest, 1e-3);
        assertTrue(blend(0f, 80f) < 0.72);
    }

    @Test
    void theSunriseGlowsOnlyNearTheHorizon() {
        assertEquals(95f / 255f, ThriveSkyColors.sunrise(0f)[3], 1e-6f);
        assertEquals(0f, ThriveSkyColors.sunrise(22f)[3]);
        assertEquals(0f, ThriveSkyColors.sunrise(-30f)[3]);
        assertTrue(ThriveSkyColors.sunrise(10f)[3] > 0f);
        // At the horizon the alpha is 95/255, and it must match the top byte of SUNRISE_COLOR.
        assertEquals(ThriveSkyColors.SUNRISE_COLOR >>> 24, Math.round(ThriveSkyColors.sunrise(0f)[3] * 255f));
    }
}
