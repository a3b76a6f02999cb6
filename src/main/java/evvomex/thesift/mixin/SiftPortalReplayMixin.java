/*
 * Steers both live levels and world-generation regions while plant generation is replayed around a
 * portal. SiftPortalVegetation decides what heights are reported and which block writes go
 * through.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.worldgen.SiftPortalVegetation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While plants are replayed round a portal, heights come from its deck and only permitted writes land. */
@Mixin({Level.class, WorldGenRegion.class})
public abstract class SiftPortalReplayMixin {
    // A null height means no replay covers this column, so the normal heightmap lookup runs.
    @Inject(method = "getHeight(Lnet/minecraft/world/level/levelgen/Heightmap$Types;II)I", at = @At("HEAD"), cancellable = true)
    private void theSift$replayHeight(Heightmap.Types type, int x, int z, CallbackInfoReturnable<Integer> cir) {
        Integer height = SiftPortalVegetation.replayHeight(x, z);
        if (height != null) cir.setReturnValue(height);
    }

    // A refused write is cancelled before any block changes, and the caller sees false as if the
    // placement failed.
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"), cancellable = true)
    private void theSift$replayWrite(BlockPos pos, BlockState state, int flags, int recursion, CallbackInfoReturnable<Boolean> cir) {
        if (!SiftPortalVegetation.permitsWrite((BlockGetter) (Object) this, pos, state)) cir.setReturnValue(false);
    }
}
