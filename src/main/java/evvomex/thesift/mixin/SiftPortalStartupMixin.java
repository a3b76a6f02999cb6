/*
 * When the Sift dimension's level finishes construction, sets up SiftTerrainFeatureMemory and then
 * restores the portal reservation, both from the owning server.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.SiftPortalStructure;
import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftTerrainFeatureMemory;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class SiftPortalStartupMixin {
    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void theSift$restorePortalProtection(CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;

        // At RETURN the level is fully built, so dimension() can be read. Levels of other
        // dimensions are ignored. Feature memory is initialized before the reservation is
        // restored.
        if (level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            SiftTerrainFeatureMemory.initialize(level.getServer());
            SiftPortalStructure.restoreReservation(level.getServer());
        }
    }
}
