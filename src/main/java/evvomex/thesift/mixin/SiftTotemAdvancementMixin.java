/*
 * Awards the_sift/stronger_than_gods when a totem saves a player whom IchorRegeneration.isTouching
 * reports as touching ichor. The check runs after the vanilla totem trigger has finished.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.advancement.ModAdvancements;
import evvomex.thesift.fluid.IchorRegeneration;

import net.minecraft.advancements.triggers.UsedTotemTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(UsedTotemTrigger.class)
public abstract class SiftTotemAdvancementMixin {
    /**
     * require = 1 makes mixin application fail if trigger cannot be found, rather than silently
     * skipping the hook.
     */
    @Inject(method = "trigger", at = @At("TAIL"), require = 1)
    private void theSift$usedTotem(ServerPlayer player, ItemStack totem, CallbackInfo ci) {
        if (IchorRegeneration.isTouching(player)) ModAdvancements.award(player, "the_sift/stronger_than_gods");
    }
}
