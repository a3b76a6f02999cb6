/*
 * Keeps body rotation running for a Blub that carries another Blub, rather than treating it as a
 * mount whose body turning is suppressed.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.entity.BlubEntity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BodyRotationControl.class)
public abstract class BlubTowerBodyControlMixin {
    @Shadow @Final private Mob mob;

    @Inject(method = "notCarryingMobPassengers", at = @At("HEAD"), cancellable = true)
    private void theSift$independentTower(CallbackInfoReturnable<Boolean> cir) {
        // Only the first passenger is checked. Any other mob, or a Blub with a non-Blub rider,
        // keeps the vanilla answer.
        if (this.mob instanceof BlubEntity && this.mob.getFirstPassenger() instanceof BlubEntity) cir.setReturnValue(true);
    }
}
