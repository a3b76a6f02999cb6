/*
 * Replaces the death message for indirect magic damage dealt directly by an area effect cloud
 * showing the Pollinator Drool particle. The new message is a translatable text naming the victim.
 * The callback is cancelled only when all three checks hold, so any other damage keeps the vanilla
 * message.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.particle.ModParticles;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DamageSource.class)
public abstract class PollinatorDroolDeathMessageMixin {
	@Inject(method = "getLocalizedDeathMessage", at = @At("HEAD"), cancellable = true)
	private void theSift$droolDeathMessage(
		LivingEntity victim,
		CallbackInfoReturnable<Component> callback
	) {
		DamageSource source = (DamageSource) (Object) this;

		// The particle type is what separates drool clouds from other area effect clouds that deal
		// indirect magic damage.
		if (
			source.is(DamageTypes.INDIRECT_MAGIC)
			&& source.getDirectEntity() instanceof AreaEffectCloud cloud
			&& cloud.getParticle().getType() == ModParticles.POLLINATOR_DROOL
		) callback.setReturnValue(Component.translatable(
			"death.attack.the_sift.pollinator_drool",
			victim.getDisplayName()
		));
	}
}
