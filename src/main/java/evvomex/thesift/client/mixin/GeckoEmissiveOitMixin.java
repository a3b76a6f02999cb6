/*
 * Hooks GeckoLib's emissive render type construction. When buildNewInstance creates its
 * RenderSetup builder, the builder receives SiftGeoEmissivePipelines.EMISSIVE as its OIT pipelines
 * before the rest of the setup continues building on it.
 */
package evvomex.thesift.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import evvomex.thesift.client.render.SiftGeoEmissivePipelines;

import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer$EmissiveRenderType", remap = false)
public abstract class GeckoEmissiveOitMixin {
    @ModifyExpressionValue(
            method = "buildNewInstance",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/rendertype/RenderSetup;builder(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;)Lnet/minecraft/client/renderer/rendertype/RenderSetup$RenderSetupBuilder;"
            ),
            remap = false
    )
    private static RenderSetup.RenderSetupBuilder theSift$emissiveOit(RenderSetup.RenderSetupBuilder builder) {
        // Returns the same builder, so the calls GeckoLib chains on it still apply.
        return builder.setOitPipelines(SiftGeoEmissivePipelines.EMISSIVE);
    }
}
