/*
 * Adjusts a property-count check in the Diagonal Blocks mod so that blocks carrying ICHORLOGGED
 * still match as targets. @Pseudo lets the mixin go unapplied when that class is not present.
 */
package evvomex.thesift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Collection;

import evvomex.thesift.fluid.IchorState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "fuzs.diagonalblocks.common.api.v2.block.type.DiagonalBlockTypeImpl", remap = false)
public abstract class DiagonalBlockTypeMixin {
    @WrapOperation(method = "isTarget", remap = false,
            at = @At(value = "INVOKE", target = "Ljava/util/Collection;size()I"))
    private int theSift$countBaseProperties(Collection<?> properties, Operation<Integer> original) {
        int count = original.call(properties);
        // Every size() call in isTarget is wrapped. For example, a property set of 5 that includes
        // ICHORLOGGED reports 4.
        return properties.contains(IchorState.ICHORLOGGED) ? count - 1 : count;
    }
}
