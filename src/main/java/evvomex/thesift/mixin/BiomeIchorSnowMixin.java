/*
 * Inside The Sift dimension, replaces the biome snow-placement check so that snow only settles as
 * ichor snow in the ichor snowy peaks biome. In any other dimension, or on a non-server level, the
 * vanilla logic runs unchanged.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Biome.class)
public abstract class BiomeIchorSnowMixin {
    @Inject(method = "shouldSnow", at = @At("HEAD"), cancellable = true)
    private void theSift$restrictIchorSnow(LevelReader level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Returning without setting a value lets the vanilla shouldSnow body run.
        if (!(level instanceof ServerLevel server) || !server.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        // Inside The Sift a value is always set, so the vanilla answer never applies there. The
        // position must be in the peaks biome, within build height, have block light below 10,
        // hold air or existing ichor snow, and be able to support ichor snow.
        cir.setReturnValue(server.getBiome(pos).is(TheSiftDimension.ICHOR_SNOWY_PEAKS)
                && level.isInsideBuildHeight(pos.getY())
                && level.getBrightness(LightLayer.BLOCK, pos) < 10
                && (state.isAir() || state.is(ModBlocks.ICHOR_SNOW))
                && ModBlocks.ICHOR_SNOW.defaultBlockState().canSurvive(level, pos));
    }
}
