/*
 * Forces the shaking render effect for living entities whose render state is a
 * SnifferInfectionRenderState marked infected, by overriding isShaking's result on return. When
 * vanilla already reports shaking, the value is left alone, and any other render state passes
 * through unchanged.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.entity.SnifferInfectionRenderState;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntitySnifferShakeMixin {

    @Inject(method = "isShaking", at = @At("RETURN"), cancellable = true)
    private void theSift$shakeInfectedSniffer(LivingEntityRenderState state,
                                              CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) return;
        if (state instanceof SnifferInfectionRenderState infectionState
                && infectionState.theSift$isInfected()) {
            cir.setReturnValue(true);
        }
    }
}
