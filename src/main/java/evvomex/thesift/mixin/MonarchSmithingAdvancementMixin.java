/*
 * Grants the "the_sift/skys_no_longer_a_limit" advancement when a player takes a Monarch Elytra
 * from the smithing table's result.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.advancement.ModAdvancements;
import evvomex.thesift.item.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SmithingMenu.class)
public abstract class MonarchSmithingAdvancementMixin {
	/**
	 * require = 1 makes mixin loading fail if onTake can't be matched, instead of the award
	 * silently never happening.
	 */
	@Inject(method = "onTake", at = @At("TAIL"), require = 1)
	private void theSift$crafted(
		Player player,
		ItemStack stack,
		CallbackInfo callback
	) {
		// Only server players qualify, so calls on the client side award nothing.
		if (
			player instanceof ServerPlayer serverPlayer
			&& stack.is(ModItems.MONARCH_ELYTRA)
		) ModAdvancements.award(
			serverPlayer,
			"the_sift/skys_no_longer_a_limit"
		);
	}
}
