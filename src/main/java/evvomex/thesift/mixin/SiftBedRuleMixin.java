/*
 * In the Sift dimension, whether a bed allows sleep is decided by SiftTides.canSleep from the
 * level's default clock time and thunder state, and vanilla's check is skipped. Other dimensions
 * keep the vanilla bed rule.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BedRule.class)
public abstract class SiftBedRuleMixin {
	@Inject(method = "canSleep", at = @At("HEAD"), cancellable = true)
	private void theSift$tideSleep(
		Level level,
		CallbackInfoReturnable<Boolean> callback
	) {
		if (level.dimension().equals(TheSiftDimension.LEVEL_KEY))
			callback.setReturnValue(SiftTides.canSleep(
				level.getDefaultClockTime(),
				level.isThundering()
			));
	}
}
