/*
 * Attaches a MonarchFlight object to each Player and exposes it through MonarchFlightAccess. It
 * also ties that object into the player's save, load and tick. The cooldown is written after the
 * vanilla save data and read back after the vanilla load. The flight is ticked once the vanilla
 * tick has returned.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.item.MonarchFlight;
import evvomex.thesift.item.MonarchFlightAccess;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class MonarchFlightPlayerMixin implements MonarchFlightAccess {
	/**
	 * Initialised with each Player instance, so every player owns separate flight state that is
	 * never shared.
	 */
	@Unique
	private final MonarchFlight theSift$flight = new MonarchFlight();

	@Override
	public MonarchFlight theSift$monarchFlight() {
		return theSift$flight;
	}

	@Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
	private void theSift$saveMonarchCooldown(ValueOutput output, CallbackInfo callback) {
		int cooldown = theSift$flight.cooldownToSave((Player) (Object) this);
		// A zero or negative cooldown writes no key. Loading then falls back to 0, so a player
		// saved without the key loads with cooldown 0.
		if (cooldown > 0) output.putInt("TheSiftMonarchCooldown", cooldown);
	}

	@Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
	private void theSift$loadMonarchCooldown(ValueInput input, CallbackInfo callback) {
		theSift$flight.loadCooldown(input.getIntOr("TheSiftMonarchCooldown", 0));
	}

	@Inject(method = "tick", at = @At("RETURN"))
	private void theSift$boostTick(CallbackInfo callback) {
		theSift$flight.tick((Player) (Object) this);
	}
}
