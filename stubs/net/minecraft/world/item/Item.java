// Stand-in for Minecraft's Item: its settings and default components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private DataComponentMap components;
    private final int maxStackSize;

    public Item(Properties properties) {
        components = properties.components.build();
        maxStackSize = properties.maxStackSize;
    }

    public DataComponentMap components() { return components; }
    public void setComponents(DataComponentMap components) { this.components = components; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    @Override public Item asItem() { return this; }

    @Override public String toString() { return "Item{" + BuiltInRegistries.ITEM.getKey(this) + "}"; }

    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder();
        int maxStackSize = 64;
        ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> key) { id = key; return this; }
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        public Properties useBlockDescriptionPrefix() { return this; }
        public <T> Properties component(net.minecraft.core.component.DataComponentType<T> type, T value) { components.set(type, value); return this; }
    }
}
