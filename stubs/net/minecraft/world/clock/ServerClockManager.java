// Stand-in for Minecraft's ServerClockManager: each clock's ticks, counted up every tick unless paused.
package net.minecraft.world.clock;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class ServerClockManager {
    private final Map<Holder<WorldClock>, ClockInstance> clocks = new LinkedHashMap<>();

    public ClockInstance getInstance(Holder<WorldClock> clock) { return clocks.computeIfAbsent(clock, key -> new ClockInstance()); }
    public void setTotalTicks(Holder<WorldClock> clock, long ticks) { getInstance(clock).totalTicks = ticks; }
    public void setPaused(Holder<WorldClock> clock, boolean paused) { getInstance(clock).paused = paused; }

    public void tick() {
        for (ClockInstance clock : clocks.values()) if (!clock.paused) clock.totalTicks++;
    }

    public static class ClockInstance {
        private long totalTicks;
        private boolean paused;

        public long totalTicks() { return totalTicks; }
        public boolean isPaused() { return paused; }
    }
}
