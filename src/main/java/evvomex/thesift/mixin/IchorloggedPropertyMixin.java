/*
 * Adds the ichorlogged property to each block state definition that already has the vanilla
 * waterlogged property, just before the definition is built.
 */
package evvomex.thesift.mixin;

import java.util.Map;

import evvomex.thesift.fluid.IchorState;

import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StateDefinition.Builder.class)
public abstract class IchorloggedPropertyMixin {
    /**
     * The builder's name-to-property map that create turns into the final state definition.
     */
    @Shadow @Final private Map<String, Property<?>> properties;

    /** Every block that can be waterlogged can be ichorlogged too. */
    @Inject(method = "create", at = @At("HEAD"))
    private void theSift$addIchorlogged(CallbackInfoReturnable<StateDefinition<?, ?>> cir) {
        // The identity check matches the game's own waterlogged property only, so a different
        // property that happens to be named the same way is ignored. This runs at the head of
        // create, so the added property becomes part of every state.
        if (properties.get(BlockStateProperties.WATERLOGGED.getName()) == BlockStateProperties.WATERLOGGED) {
            properties.put(IchorState.ICHORLOGGED.getName(), IchorState.ICHORLOGGED);
        }
    }
}
