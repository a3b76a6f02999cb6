// Stand-in for Minecraft's time command: each form sets the clock at once.
package net.minecraft.server.commands;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.ClockTimeMarker;
import net.minecraft.world.clock.WorldClock;

/**
 * None of these forms sends a success message to the source, unlike the game's time command.
 */
public final class TimeCommand {
    private TimeCommand() {}

    public static int setTotalTicks(CommandSourceStack source, Holder<WorldClock> clock, int ticks) {
        source.getServer().clockManager().setTotalTicks(clock, ticks);
        return ticks;
    }

    public static int addTime(CommandSourceStack source, Holder<WorldClock> clock, int ticks) {
        long total = source.getServer().clockManager().getInstance(clock).totalTicks() + ticks;
        source.getServer().clockManager().setTotalTicks(clock, total);
        return (int) total;
    }

    public static int setTimeToTimeMarker(CommandSourceStack source, Holder<WorldClock> clock, ResourceKey<ClockTimeMarker> marker) {
        long ticks = source.getServer().registryAccess().lookupOrThrow(Registries.CLOCK_TIME_MARKER).getOrThrow(marker).value().ticks();
        source.getServer().clockManager().setTotalTicks(clock, ticks);
        return (int) ticks;
    }
}
