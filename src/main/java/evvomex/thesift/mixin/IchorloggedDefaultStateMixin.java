package evvomex.thesift.mixin;

import evvomex.thesift.fluid.IchorState;
import evvomex.thesift.fluid.IchorWaterlogging;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Block.class)
public abstract class IchorloggedDefaultStateMixin {
    /** A boolean property starts out true, so default states are set to hold no ichor. */
    @ModifyVariable(method = "registerDefaultState", at = @At("HEAD"), argsOnly = true)
    private BlockState theSift$notIchorlogged(BlockState state) {
        return IchorWaterlogging.canContain(state) ? state.setValue(IchorState.ICHORLOGGED, false) : state;
    }
}
