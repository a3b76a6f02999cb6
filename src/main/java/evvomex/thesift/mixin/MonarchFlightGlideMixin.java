package evvomex.thesift.mixin;

import evvomex.thesift.item.MonarchFlightAccess;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The game's glide step reshapes a Monarch elytra lift each tick, so the lift replaces its vertical speed. */
@Mixin(LivingEntity.class)
public abstract class MonarchFlightGlideMixin {
	@Inject(method = "updateFallFlyingMovement", at = @At("RETURN"), cancellable = true)
	private void theSift$monarchLift(Vec3 motion, CallbackInfoReturnable<Vec3> callback) {
		if ((Object) this instanceof Player player)
			callback.setReturnValue(((MonarchFlightAccess) player).theSift$monarchFlight().movement(player, callback.getReturnValue()));
	}
}
