/*
 * Swaps snow laid by precipitation in the Sift for ichor snow.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Affects every block the server places through setBlockAndUpdate during precipitation.
 */
@Mixin(ServerLevel.class)
public abstract class SiftIchorSnowMixin {
    /** Snow that forms in the Sift is ichor snow, with the same layers. */
    @ModifyArg(method = "tickPrecipitation", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"),
            index = 1)
    private BlockState theSift$ichorSnow(BlockState state) {
        // Only plain snow in the Sift dimension is changed. The layer count is copied, so three
        // layers of snow become three layers of ichor snow. Any other state, or snow in any other
        // dimension, passes through untouched.
        return state.is(Blocks.SNOW) && ((ServerLevel) (Object) this).dimension().equals(TheSiftDimension.LEVEL_KEY)
                ? ModBlocks.ICHOR_SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, state.getValue(SnowLayerBlock.LAYERS))
                : state;
    }
}
