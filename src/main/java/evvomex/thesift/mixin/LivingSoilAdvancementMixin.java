/*
 * Listens to the item-used-on-location advancement trigger and passes block placements to the
 * mod's seed-planting advancement logic.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.advancement.ModAdvancements;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.advancements.triggers.ItemUsedOnLocationTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemUsedOnLocationTrigger.class)
public abstract class LivingSoilAdvancementMixin {
    /**
     * TAIL runs after the vanilla criteria for this trigger have been checked.
     */
    @Inject(method = "trigger", at = @At("TAIL"), require = 1)
    private void theSift$plantedSeeds(ServerPlayer player, BlockPos pos, ItemInstance stack, CallbackInfo ci) {
        // Several trigger instances share this class. The identity check limits the hook to the
        // PLACED_BLOCK instance and ignores the others.
        if ((Object) this == CriteriaTriggers.PLACED_BLOCK) ModAdvancements.onSeedsPlanted(player, pos);
    }
}
