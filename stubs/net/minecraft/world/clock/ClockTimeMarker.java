// Stand-in for Minecraft's ClockTimeMarker: a named time on a clock.
package net.minecraft.world.clock;

public record ClockTimeMarker(long ticks) {}
