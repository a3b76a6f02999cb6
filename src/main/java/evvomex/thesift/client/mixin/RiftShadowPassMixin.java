/*
 * Cancels the draw of any prepared render type whose pipeline is a rift pipeline while a shader
 * pack renders its shadow pass, so rift geometry casts no shadows. The pipeline is read through
 * the shadowed accessor of the target class.
 */
package evvomex.thesift.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import evvomex.thesift.client.compat.SiftShaderCompat;
import evvomex.thesift.client.render.RiftRenderTypes;

import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PreparedRenderType.class)
public abstract class RiftShadowPassMixin {
    @Shadow
    public abstract RenderPipeline pipeline();

    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void theSift$skipRiftShadows(CallbackInfo ci) {
        // Both checks must hold, so rift draws outside the shadow pass go ahead as usual.
        if (RiftRenderTypes.isRiftPipeline(this.pipeline()) && SiftShaderCompat.isRenderingShadowPass()) {
            ci.cancel();
        }
    }
}
