/*
 * Ichorlogged block states report the ichor source fluid and emit light of at least 12. The light
 * level is raised once, while each state is constructed. The fluid kind is resolved lazily on the
 * first getFluidState call and cached per state.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.fluid.IchorState;
import evvomex.thesift.fluid.IchorWaterlogging;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class IchorBlockFluidStateMixin {
    @Shadow @Final @Mutable private int lightEmission;
    // 0 = not yet resolved, 1 = not ichorlogged, 2 = ichorlogged
    @Unique private volatile byte theSift$fluidKind;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void theSift$ichorLight(Block block, Property<?>[] propertyKeys, Comparable<?>[] propertyValues,
                              CallbackInfo ci) {
        // States built without property arrays are marked not ichorlogged up front, so
        // getFluidState never has to test them.
        if (propertyKeys == null || propertyValues == null) { theSift$fluidKind = 1; return; }
        // Math.max keeps brighter emission. A state emitting 15 stays at 15, while one emitting 0
        // becomes 12.
        if (IchorWaterlogging.isIchorlogged((BlockState) (Object) this))
            this.lightEmission = Math.max(this.lightEmission, 12);
    }

    @Inject(method = "getFluidState", at = @At("HEAD"), cancellable = true)
    private void theSift$actualFluid(CallbackInfoReturnable<FluidState> cir) {
        // Until the ichor source fluid exists, the vanilla fluid is returned and nothing is
        // cached, so resolution is retried on later calls.
        if (IchorState.source == null) return;
        byte kind = theSift$fluidKind;
        if (kind == 0) {
            kind = (byte) (IchorWaterlogging.isIchorlogged((BlockState) (Object) this) ? 2 : 1);
            theSift$fluidKind = kind;
        }
        // Only kind 2 overrides the result. Kind 1 falls through to the block's own fluid state,
        // so ordinary waterlogging still works.
        if (kind == 2) cir.setReturnValue(IchorState.source);
    }
}
