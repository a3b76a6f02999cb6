// Stand-in for Minecraft's ItemUtils: a used stack gives way to its result.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {}

    public static ItemStack createFilledResult(ItemStack stack, Player player, ItemStack result) {
        if (player.isCreative()) return stack;
        stack.shrink(1);
        return stack.isEmpty() ? result : stack;
    }
}
