/*
 * During world generation in the Sift dimension, stops sculk charge cursors from spreading
 * anywhere outside the corrupted sift biome.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.SculkSpreader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SculkSpreader.ChargeCursor.class)
public abstract class SiftSculkWorldgenMixin {
    @Shadow
    private BlockPos pos;

    @Shadow
    private int charge;

    @Inject(method = "update", at = @At("HEAD"), cancellable = true)
    private void theSift$caveBoundary(
            LevelAccessor level,
            BlockPos origin,
            RandomSource random,
            SculkSpreader spreader,
            boolean shouldConvertToBlock,
            CallbackInfo callback
    ) {
        // All four conditions must hold: the spreader is running world generation, the level is a
        // WorldGenLevel, that level is the Sift dimension, and the cursor's own position, not the
        // origin, lies outside the corrupted sift biome. Outside world generation, sculk spreads
        // as vanilla allows.
        if (spreader.isWorldGeneration()
                && level instanceof WorldGenLevel generation
                && generation.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
                && !generation.getBiome(pos).is(TheSiftDimension.CORRUPTED_SIFT)) {
            // The charge is zeroed as well as the update being cancelled, so this cursor holds no
            // charge after the update.
            charge = 0;
            callback.cancel();
        }
    }
}
