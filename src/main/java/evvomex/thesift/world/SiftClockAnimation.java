/*
 * Declares one hook that takes a world clock holder and two tick values, fromTick and toTick.
 */
package evvomex.thesift.world;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.WorldClock;

public interface SiftClockAnimation {
    void theSift$animate(Holder<WorldClock> clock, long fromTick, long toTick);
}
