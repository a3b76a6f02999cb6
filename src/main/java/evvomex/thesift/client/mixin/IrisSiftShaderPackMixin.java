/*
 * Resets the sift sky shader adapter each time Iris constructs a shader pack, by calling
 * SiftShaderpackSky.resetPack at the head of the constructor. @Pseudo with require = 0 lets the
 * hook be skipped when Iris is absent.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.compat.SiftShaderpackSky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.shaderpack.ShaderPack", remap = false)
abstract class IrisSiftShaderPackMixin {
    @Inject(method = "<init>", at = @At(value = "HEAD", unsafe = true), require = 0)
    private static void theSift$resetSkyAdapter(CallbackInfo ci) {
        SiftShaderpackSky.resetPack();
    }
}
