/*
 * Passes each block state change that a server level reports to its point-of-interest update on to
 * RoyalSculkBlock.onBlockChanged, with the level, position, and old and new states. It runs at
 * return, after vanilla has finished its own update.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.block.RoyalSculkBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class RoyalSculkActivationMixin {
	@Inject(method = "updatePOIOnBlockStateChange", at = @At("RETURN"), require = 1)
	private void theSift$refreshPedestal(
		BlockPos pos,
		BlockState previous,
		BlockState current,
		CallbackInfo callback
	) {
		RoyalSculkBlock.onBlockChanged(
			(ServerLevel) (Object) this,
			pos,
			previous,
			current
		);
	}
}
