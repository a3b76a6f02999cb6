/*
 * Swaps the sign editing screen's background texture for the two willow sign woods. After the
 * constructor has set the vanilla texture, it checks the edited sign's block state and overwrites
 * the field, which @Mutable allows despite it being final.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SignEditScreen.class)
public abstract class WillowSignEditScreenMixin {
    @Shadow
    @Final
    @Mutable
    private Identifier texture;

    /**
     * The hook is at RETURN so the vanilla texture is already assigned and this write takes
     * precedence.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void theSift$willowBoard(SignBlockEntity sign, SignTextSlot textSlot, boolean filtered, CallbackInfo ci) {
        // Standing and wall variants share one texture per wood, and any other sign keeps the
        // vanilla texture.
        if (sign.getBlockState().is(ModBlocks.OVERGROWN_WILLOW_SIGN)
                || sign.getBlockState().is(ModBlocks.OVERGROWN_WILLOW_WALL_SIGN)) {
            this.texture = Identifier.fromNamespaceAndPath(
                    "the_sift",
                    "textures/gui/signs/overgrown_willow.png"
            );
        }
        if (sign.getBlockState().is(ModBlocks.ASH_WILLOW_SIGN)
                || sign.getBlockState().is(ModBlocks.ASH_WILLOW_WALL_SIGN)) {
            this.texture = Identifier.fromNamespaceAndPath(
                    "the_sift",
                    "textures/gui/signs/ash_willow.png"
            );
        }
    }
}
