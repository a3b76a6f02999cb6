// Stand-in for Minecraft's UsedTotemTrigger: no game criteria are tracked here.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class UsedTotemTrigger {
    public void trigger(ServerPlayer player, ItemStack totem) {}
}
