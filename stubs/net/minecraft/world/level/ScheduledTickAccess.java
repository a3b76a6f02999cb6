// Stand-in for Minecraft's ScheduledTickAccess: no ticks are scheduled here.
package net.minecraft.world.level;

public interface ScheduledTickAccess {}
