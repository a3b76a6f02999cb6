/*
 * Hooks the server level's block-change handling so that each committed block change is passed to
 * BedrockAdvancement with its new state.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.advancement.BedrockAdvancement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class BedrockFloorChangeMixin {
    /** Every server-side block change reaches BedrockAdvancement, which records bedrock placed on the floor. */
    @Inject(method = "updatePOIOnBlockStateChange", at = @At("RETURN"), require = 1)
    private void theSift$recordFloorChange(BlockPos pos, BlockState previous, BlockState current, CallbackInfo callback) {
        // Runs at the method's return, after the change is done. Because of require = 1, a missing
        // target fails at load instead of silently skipping.
        BedrockAdvancement.blockChanged((ServerLevel) (Object) this, pos, current);
    }
}
