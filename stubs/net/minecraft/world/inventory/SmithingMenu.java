// Stand-in for Minecraft's SmithingMenu: taking the result uses up the inputs.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu {
    public void onTake(Player player, ItemStack stack) {}
}
