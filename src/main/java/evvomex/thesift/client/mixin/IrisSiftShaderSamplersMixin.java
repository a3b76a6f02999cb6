package evvomex.thesift.client.mixin;

import evvomex.thesift.client.compat.SiftShaderpackSky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.gl.program.ProgramSamplers$Builder", remap = false)
public abstract class IrisSiftShaderSamplersMixin {
    /**
     * Runs at the start of build, so the authored sky sampler is part of the built sampler set. The
     * builder itself is handed over.
     */
    @Inject(method = "build", at = @At("HEAD"), require = 0)
    private void theSift$registerSkySampler(CallbackInfoReturnable<Object> cir) {
        SiftShaderpackSky.addIrisSampler(this);
    }
}
