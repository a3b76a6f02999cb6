/*
 * Checks the pure tide arithmetic in SiftTides: which tide a tick falls in, including negative
 * ticks, the blend weights across each sixty-tick change, the sleep rule, and the shader time each
 * tick maps to.
 */
package evvomex.thesift.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evvomex.thesift.world.SiftTides.Tide;

import org.junit.jupiter.api.Test;

class SiftTidesTest {
    @Test
    void tidesChangeAtTheirBoundariesAndNegativeTicksWrap() {
        assertEquals(Tide.THRIVE, SiftTides.tide(0));
        assertEquals(Tide.THRIVE, SiftTides.tide(SiftTides.FLOW_START - 1));
        assertEquals(Tide.FLOW, SiftTides.tide(SiftTides.FLOW_START));
        assertEquals(Tide.ENDURE, SiftTides.tide(SiftTides.ENDURE_START));
        assertEquals(Tide.THRIVE, SiftTides.tide(SiftTides.PERIOD_TICKS));
        // Negative ticks wrap backwards: -1 falls in ENDURE, and one tick before -TIDE_TICKS falls
        // in FLOW.
        assertEquals(Tide.ENDURE, SiftTides.tide(-1));
        assertEquals(Tide.FLOW, SiftTides.tide(-SiftTides.TIDE_TICKS - 1));
    }

    @Test
    void blendsMoveOverTheLastSixtyTicksAndAlwaysSumToOne() {
        long start = SiftTides.FLOW_START - SiftTides.TRANSITION_TICKS;
        assertEquals(1f, SiftTides.thriveBlend(start));
        // Thirty ticks into the sixty-tick change, the outgoing and incoming weights are each 0.5.
        assertEquals(0.5f, SiftTides.thriveBlend(start + 30), 1e-6);
        assertEquals(0.5f, SiftTides.flowBlend(start + 30), 1e-6);
        assertEquals(1f, SiftTides.flowBlend(SiftTides.FLOW_START));
        // Steps of 7 from one change before zero through a full period land several samples in
        // every sixty-tick blend window. At each sampled tick the three weights must add to 1
        // within 1e-5.
        for (long tick = -SiftTides.TRANSITION_TICKS; tick <= SiftTides.PERIOD_TICKS; tick += 7) {
            float sum = SiftTides.thriveBlend(tick) + SiftTides.flowBlend(tick) + SiftTides.nightBlend(tick);
            assertEquals(1f, sum, 1e-5, "tick " + tick);
        }
        // ENDURE blends back into THRIVE at the end of the period.
        assertEquals(0.5f, SiftTides.thriveBlend(SiftTides.PERIOD_TICKS - 30), 1e-6);
    }

    @Test
    void sleepIsAllowedOnlyInEndureOrAThunderstorm() {
        assertFalse(SiftTides.canSleep(SiftTides.THRIVE_START, false));
        assertFalse(SiftTides.canSleep(SiftTides.FLOW_START, false));
        assertTrue(SiftTides.canSleep(SiftTides.ENDURE_START, false));
        // Thunder allows sleep even during FLOW.
        assertTrue(SiftTides.canSleep(SiftTides.FLOW_START, true));
    }

    @Test
    void shaderTimeFollowsTheTidesAndCrossesMidnight() {
        assertEquals(1000, SiftTides.shaderTime(0));
        assertEquals(3000, SiftTides.shaderTime(SiftTides.FLOW_START));
        assertEquals(18000, SiftTides.shaderTime(SiftTides.ENDURE_START));
        // Thirty ticks before FLOW_START the shader time is 2000, halfway between THRIVE's 1000
        // and FLOW's 3000.
        assertEquals(2000, SiftTides.shaderTime(SiftTides.FLOW_START - 30));
        // Halfway from 18000 to 1000 the next day is 21500, and the end folds back to 1000.
        assertEquals(21500, SiftTides.shaderTime(SiftTides.PERIOD_TICKS - 30));
        int late = SiftTides.shaderTime(SiftTides.PERIOD_TICKS - 10);
        // Ten ticks from the end the value has passed midnight, so it lies strictly between 0 and
        // 1000.
        assertTrue(late > 0 && late < 1000, "late " + late);
    }
}
