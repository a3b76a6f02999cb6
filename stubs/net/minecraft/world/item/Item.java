// Stand-in for Minecraft's Item: its settings and default components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private DataComponentMap components;
    private final int maxStackSize;
    private final Item craftingRemainder;
    private final Item usingConvertsTo;

    public Item(Properties properties) {
        components = properties.components.build();
        maxStackSize = properties.maxStackSize;
        craftingRemainder = properties.craftingRemainder;
        usingConvertsTo = properties.usingConvertsTo;
    }

    public DataComponentMap components() { return components; }
    public void setComponents(DataComponentMap components) { this.components = components; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Item getCraftingRemainder() { return craftingRemainder; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    /**
     * Always passes here; Minecraft's Item.use starts eating, drinking or equipping from the
     * item's components.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Using the item up takes one, leaving what it converts to once the stack is empty. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Takes one from every item here, while Minecraft's only consumes items that have a
        // consumable component.
        stack.consume(1, user);
        return stack.isEmpty() && usingConvertsTo != null ? new ItemStack(usingConvertsTo) : stack;
    }
    @Override public Item asItem() { return this; }

    @Override public String toString() { return "Item{" + BuiltInRegistries.ITEM.getKey(this) + "}"; }

    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder();
        int maxStackSize = 64;
        Item craftingRemainder;
        Item usingConvertsTo;
        ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> key) { id = key; return this; }
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        /**
         * Both description-prefix settings are ignored in this stub, while Minecraft's set the
         * item's translation key.
         */
        public Properties useBlockDescriptionPrefix() { return this; }
        public Properties useItemDescriptionPrefix() { return this; }
        public Properties craftRemainder(Item item) { craftingRemainder = item; return this; }
        public Properties usingConvertsTo(Item item) { usingConvertsTo = item; return this; }
        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_FOOD); }
        public Properties equippable(net.minecraft.world.entity.EquipmentSlot slot) { return component(DataComponents.EQUIPPABLE, net.minecraft.world.item.equipment.Equippable.builder(slot).build()); }
        public Properties durability(int maxDamage) { maxStackSize = 1; return component(DataComponents.MAX_DAMAGE, maxDamage); }
        public Properties spawnEgg(net.minecraft.world.entity.EntityType<?> type) { return component(DataComponents.ENTITY_TYPE, type); }
        public <T> Properties component(net.minecraft.core.component.DataComponentType<T> type, T value) { components.set(type, value); return this; }
    }
}
