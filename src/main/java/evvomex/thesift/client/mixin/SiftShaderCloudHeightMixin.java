/*
 * Keeps clouds in the Sift at height 304 or higher when a shader pack is in use. It inspects the
 * value the environment probe returns for the cloud height attribute. It replaces that value only
 * when it is a finite Float for the Sift level.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.compat.SiftShaderCompat;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnvironmentAttributeProbe.class)
public abstract class SiftShaderCloudHeightMixin {
    @Shadow
    private Level level;

    /**
     * require = 1 makes Mixin report an error if this injection point is not found, rather than
     * silently skipping it.
     */
    @Inject(method = "getValue", at = @At("RETURN"), cancellable = true, require = 1)
    private void theSift$raiseShaderClouds(
            EnvironmentAttribute<?> attribute,
            float partialTick,
            CallbackInfoReturnable<Object> cir
    ) {
        if (
                attribute == EnvironmentAttributes.CLOUD_HEIGHT
                        && this.level != null
                        && this.level.dimension().equals(TheSiftDimension.LEVEL_KEY)
                        && cir.getReturnValue() instanceof Float height
                        && Float.isFinite(height)
                        && SiftShaderCompat.isShaderPackInUse()
        ) {
            // Math.max only raises the height: 192 becomes 304, while 320 stays 320.
            cir.setReturnValue(Math.max(height, 304.0F));
        }
    }
}
