/*
 * Animates the clock whose key matches SiftTides.CLOCK_ID. theSift$animate starts a
 * SiftTideTransition between two total-tick values and applies its first time at once. After each
 * server clock tick, the clock is set to the transition's next value until it reports done. Calls
 * for any other clock are ignored.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.SiftClockAnimation;
import evvomex.thesift.world.SiftTideTransition;
import evvomex.thesift.world.SiftTides;

import net.minecraft.core.Holder;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerClockManager.class)
public abstract class ServerClockManagerMixin implements SiftClockAnimation {
	/**
	 * Null while no animation runs; a new animate call replaces a running transition.
	 */
	@Unique
	private SiftTideTransition theSift$transition;
	@Unique
	private Holder<WorldClock> theSift$clock;

	@Override
	public void theSift$animate(
		Holder<WorldClock> clock,
		long from,
		long target
	) {
		if (
			!clock.unwrapKey()
				.map(key -> key.identifier().equals(SiftTides.CLOCK_ID))
				.orElse(false)
		) return;
		theSift$transition = new SiftTideTransition(from, target);
		theSift$clock = clock;
		((ServerClockManager) (Object) this)
			.setTotalTicks(clock, theSift$transition.time());
		// A transition already done after its first value is dropped at once, so the tick hook
		// never advances it further.
		if (theSift$transition.done()) theSift$transition = null;
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void theSift$advance(CallbackInfo callback) {
		if (theSift$transition == null) return;
		((ServerClockManager) (Object) this)
			.setTotalTicks(
				theSift$clock,
				theSift$transition.advance()
			);
		// Clearing the transition here stops further writes, so the clock then runs on normally.
		if (theSift$transition.done()) theSift$transition = null;
	}
}
