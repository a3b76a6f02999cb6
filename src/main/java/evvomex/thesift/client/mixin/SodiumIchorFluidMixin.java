/*
 * Before Sodium builds each fluid quad, quads of still or flowing ichor are passed with their
 * block position to SodiumIchorQuad.map, which sets the ichor texture coordinates; quads of other
 * fluids go through untouched.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.compat.SodiumIchorQuad;
import evvomex.thesift.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.DefaultFluidRenderer", remap = false)
public abstract class SodiumIchorFluidMixin {
    /**
     * Sodium hands each finished fluid quad here; ichor quads take the seamless ichor UVs.
     */
    @Inject(method = "updateQuad", at = @At("HEAD"), require = 0)
    private void theSift$ichorUvs(@Coerce Object quad, @Coerce Object level, BlockPos pos, @Coerce Object lighter,
                                  @Coerce Object direction, @Coerce Object face, float brightness, @Coerce Object colorProvider,
                                  FluidState fluidState, CallbackInfo callback) {
        if (fluidState.getType() == ModFluids.ICHOR || fluidState.getType() == ModFluids.FLOWING_ICHOR) {
            SodiumIchorQuad.map(quad, pos);
        }
    }
}
