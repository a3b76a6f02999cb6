/*
 * Refuses world-generation writes to any position that SiftCampProtection currently protects,
 * through both the block write and the writability check.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.worldgen.SiftCampProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldGenRegion.class)
public abstract class SiftCampWorldGenWriteMixin {
    @Inject(method = "setBlock", at = @At("HEAD"), cancellable = true)
    private void sift$keepCampBlocks(BlockPos pos, BlockState state, int flags, int recursion,
            CallbackInfoReturnable<Boolean> result) {
        // Returning false at HEAD reports the placement as not done and skips the vanilla write.
        if (SiftCampProtection.protectsDecoration(pos)) {
            result.setReturnValue(false);
        }
    }

    @Inject(method = "ensureCanWrite", at = @At("HEAD"), cancellable = true)
    private void sift$keepCampFromOreBlobs(BlockPos pos, CallbackInfoReturnable<Boolean> result) {
        // Callers that ask ensureCanWrite before writing get false for protected positions, so
        // they leave those blocks alone too.
        if (SiftCampProtection.protectsDecoration(pos)) {
            result.setReturnValue(false);
        }
    }
}
