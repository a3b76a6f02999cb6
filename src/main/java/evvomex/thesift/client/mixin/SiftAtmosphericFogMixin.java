/*
 * Replaces the one dot product the atmospheric fog uses in building its base color, but only while
 * the client is in the Sift dimension.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AtmosphericFogEnvironment.class)
public abstract class SiftAtmosphericFogMixin {
    @Redirect(
            method = "getBaseColor",
            at = @At(value = "INVOKE", target = "Lorg/joml/Vector3fc;dot(FFF)F")
    )
    private float theSift$allDirections(Vector3fc direction, float x, float y, float z) {
        ClientLevel level = Minecraft.getInstance().level;
        // Returning 1 in the Sift makes every view direction count as fully aligned, so the
        // direction-dependent part of the color is uniform. Other levels, or no level, get the
        // original dot product.
        if (level != null && level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            return 1.0F;
        }
        return direction.dot(x, y, z);
    }
}
