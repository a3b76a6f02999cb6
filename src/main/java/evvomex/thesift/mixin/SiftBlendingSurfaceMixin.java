/*
 * Terrain blending asks a chunk for its height here, and for chunks that SiftTerrainUpgrade marks
 * as legacy the answer is taken from SiftTerrainUpgrade.surface instead.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.worldgen.SiftTerrainUpgrade;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlendingData.class)
public abstract class SiftBlendingSurfaceMixin {
    @Inject(method = "getHeightAtXZ", at = @At("HEAD"), cancellable = true, require = 1)
    private void theSift$measureSiftSurface(ChunkAccess chunk, int x, int z, CallbackInfoReturnable<Integer> cir) {
        // Chunks that are not legacy fall through to the vanilla lookup unchanged. For legacy
        // chunks, setting the return value at HEAD cancels the vanilla body.
        if (SiftTerrainUpgrade.legacy(chunk)) {
            cir.setReturnValue(SiftTerrainUpgrade.surface(chunk, x, z));
        }
    }
}
