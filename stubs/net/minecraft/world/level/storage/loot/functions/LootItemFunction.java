// Stand-in for Minecraft's LootItemFunction: changes the stack a loot entry gives.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Set;

import com.mojang.serialization.MapCodec;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemFunction {
    MapCodec<? extends LootItemFunction> codec();

    default Set<ContextKey<?>> getReferencedContextParams() { return Set.of(); }

    ItemStack apply(ItemStack stack, LootContext context);
}
