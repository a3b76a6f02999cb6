/*
 * Before Iris's program uniform builder builds its uniforms, hands the builder to
 * SiftShaderpackSky.addIrisUniforms so extra sky inputs can be registered first. @Pseudo with
 * require = 0 lets it be skipped when Iris is absent.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.compat.SiftShaderpackSky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.gl.program.ProgramUniforms$Builder", remap = false)
public abstract class IrisSiftShaderUniformsMixin {
    @Inject(method = "buildUniforms", at = @At("HEAD"), require = 0)
    private void theSift$registerSkyInputs(CallbackInfoReturnable<Object> cir) {
        SiftShaderpackSky.addIrisUniforms(this);
    }
}
