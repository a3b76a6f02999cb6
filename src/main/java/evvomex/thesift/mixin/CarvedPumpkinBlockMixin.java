/*
 * Hooks carved pumpkin placement so that an echo golem build is tried before the vanilla golems.
 * Dispensed pumpkins also treat an echo golem base as a valid golem spot.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.entity.EchoGolemSummoning;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.CarvedPumpkinBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CarvedPumpkinBlock.class)
public abstract class CarvedPumpkinBlockMixin {
    @Inject(method = "trySpawnGolem", at = @At("HEAD"), cancellable = true)
    private void theSift$summonEchoGolem(Level level, BlockPos pos, CallbackInfo ci) {
        // When an echo golem spawns, cancelling skips the vanilla snow and iron golem checks for
        // the same pumpkin.
        if (EchoGolemSummoning.trySpawn(level, pos)) ci.cancel();
    }

    @Inject(method = "canSpawnGolem", at = @At("HEAD"), cancellable = true)
    private void theSift$allowEchoGolemDispenser(LevelReader level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Forcing true lets a dispenser place the pumpkin on an echo golem base. When hasBase is
        // false, the vanilla result stands.
        if (EchoGolemSummoning.hasBase(level, pos)) cir.setReturnValue(true);
    }
}
