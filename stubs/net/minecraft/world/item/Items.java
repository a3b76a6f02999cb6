// Stand-in for Minecraft's Items: the game items this mod names, with the fuel the oak ones give.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.CookingFuel;

/**
 * Most items here are plain items, without the classes, durability or equipment Minecraft gives
 * them: shears and fishing rod have no durability, and the bucket is not a bucket item.
 */
public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item PAINTING = register("painting", Item::new, new Item.Properties());
    public static final Item SHEARS = register("shears", ShearsItem::new, new Item.Properties().stacksTo(1));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", Item::new, new Item.Properties());
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", properties -> new BucketItem(net.minecraft.world.level.material.Fluids.WATER, properties), new Item.Properties().stacksTo(1));
    public static final Item GLASS_BOTTLE = register("glass_bottle", Item::new, new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", Item::new, new Item.Properties().stacksTo(1));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", Item::new, new Item.Properties().stacksTo(1));
    public static final Item FISHING_ROD = register("fishing_rod", Item::new, new Item.Properties().stacksTo(1));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", Item::new, new Item.Properties().stacksTo(1));
    public static final Item IRON_HELMET = register("iron_helmet", Item::new, new Item.Properties().stacksTo(1));
    public static final Item OAK_PLANKS = fuel("oak_planks", 300);
    public static final Item OAK_LOG = fuel("oak_log", 300);
    public static final Item OAK_WOOD = fuel("oak_wood", 300);
    public static final Item STRIPPED_OAK_LOG = fuel("stripped_oak_log", 300);
    public static final Item STRIPPED_OAK_WOOD = fuel("stripped_oak_wood", 300);
    public static final Item OAK_STAIRS = fuel("oak_stairs", 300);
    public static final Item OAK_SLAB = fuel("oak_slab", 150);
    public static final Item OAK_FENCE = fuel("oak_fence", 300);
    public static final Item OAK_FENCE_GATE = fuel("oak_fence_gate", 300);
    public static final Item OAK_DOOR = fuel("oak_door", 200);
    public static final Item OAK_TRAPDOOR = fuel("oak_trapdoor", 300);
    public static final Item OAK_PRESSURE_PLATE = fuel("oak_pressure_plate", 300);
    public static final Item OAK_BUTTON = fuel("oak_button", 100);
    public static final Item OAK_SHELF = fuel("oak_shelf", 300);
    public static final Item OAK_SAPLING = fuel("oak_sapling", 100);
    public static final Item OAK_SIGN = fuel("oak_sign", 200);
    public static final Item OAK_HANGING_SIGN = fuel("oak_hanging_sign", 800);
    public static final Item OAK_BOAT = fuel("oak_boat", 1200);
    public static final Item OAK_CHEST_BOAT = fuel("oak_chest_boat", 1200);

    private Items() {}

    private static Item fuel(String name, int ticks) {
        return register(name, Item::new, new Item.Properties().component(DataComponents.COOKING_FUEL, new CookingFuel(ticks)));
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
