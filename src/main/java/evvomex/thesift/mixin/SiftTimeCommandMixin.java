/*
 * Wraps each of the time command's three clock-changing paths with a head hook that records the
 * clock's total ticks and a return hook that reads the new total. The return hook passes the
 * clock, the old total and the new total to the server's clock manager through SiftClockAnimation.
 * All hooks share one static field, so each head call must be followed by its own return before
 * another time command runs.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.SiftClockAnimation;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.TimeCommand;
import net.minecraft.world.clock.ClockTimeMarker;
import net.minecraft.world.clock.WorldClock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TimeCommand.class)
public abstract class SiftTimeCommandMixin {
    // Clock ticks captured before the command ran, so the change can be animated afterwards.
    @Unique
    private static long theSift$before;

    /**
     * One handler serves both setTotalTicks and addTime because their parameter lists match.
     */
    @Inject(method = {"setTotalTicks", "addTime"}, at = @At("HEAD"))
    private static void theSift$remember(CommandSourceStack source, Holder<WorldClock> clock, int ticks, CallbackInfoReturnable<Integer> cir) {
        theSift$before = source.getServer().clockManager().getInstance(clock).totalTicks();
    }

    @Inject(method = {"setTotalTicks", "addTime"}, at = @At("RETURN"))
    private static void theSift$animate(CommandSourceStack source, Holder<WorldClock> clock, int ticks, CallbackInfoReturnable<Integer> cir) {
        // For example, /time add 500 from 1000 ticks passes 1000 and 1500. The cast assumes the
        // clock manager implements SiftClockAnimation; otherwise it throws ClassCastException.
        var manager = source.getServer().clockManager();
        ((SiftClockAnimation) manager).theSift$animate(clock, theSift$before, manager.getInstance(clock).totalTicks());
    }

    /**
     * Marker jumps take a marker key instead of a tick count, so they need their own pair of hooks
     * writing the same shared field.
     */
    @Inject(method = "setTimeToTimeMarker", at = @At("HEAD"))
    private static void theSift$rememberMarker(CommandSourceStack source, Holder<WorldClock> clock, ResourceKey<ClockTimeMarker> marker, CallbackInfoReturnable<Integer> cir) {
        theSift$before = source.getServer().clockManager().getInstance(clock).totalTicks();
    }

    @Inject(method = "setTimeToTimeMarker", at = @At("RETURN"))
    private static void theSift$animateMarker(CommandSourceStack source, Holder<WorldClock> clock, ResourceKey<ClockTimeMarker> marker, CallbackInfoReturnable<Integer> cir) {
        var manager = source.getServer().clockManager();
        ((SiftClockAnimation) manager).theSift$animate(clock, theSift$before, manager.getInstance(clock).totalTicks());
    }
}
