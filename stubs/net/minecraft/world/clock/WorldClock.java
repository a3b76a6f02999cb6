// Stand-in for Minecraft's WorldClock: a clock the server counts.
package net.minecraft.world.clock;

public record WorldClock() {}
