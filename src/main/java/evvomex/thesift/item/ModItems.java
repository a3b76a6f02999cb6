/*
 * Registers the Sift's standalone items in the item registry as this class loads, in declaration
 * order. Each item is built by a factory that receives properties already carrying the item's key,
 * then stored under the_sift:<name>. register() is empty and is only called to force that loading.
 * The boat, seed and spawn-egg items read ModBlocks and ModEntities fields, so those must resolve
 * when this class initialises.
 */
package evvomex.thesift.item;

import java.util.function.Function;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.entity.ModEntities;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

/** The Sift's items that are not a block's own item. */
public final class ModItems {
    /**
     * Shared by all three raw meats. Saturation is nutrition × modifier × 2, so 2 × 0.3 × 2 = 1.2.
     */
    private static final FoodProperties RAW_MEAT = new FoodProperties.Builder().nutrition(2).saturationModifier(0.3F).build();
    /**
     * Shared by all three cooked meats: 6 nutrition and 6 × 0.8 × 2 = 9.6 saturation.
     */
    private static final FoodProperties COOKED_MEAT = new FoodProperties.Builder().nutrition(6).saturationModifier(0.8F).build();
    /**
     * Planting places the sculkflower block. Its name comes from the item's own description key,
     * not the block's.
     */
    public static final Item SCULKFLOWER_SEEDS = register("sculkflower_seeds",
            props -> new BlockItem(ModBlocks.SCULKFLOWER, props), new Item.Properties().useItemDescriptionPrefix());
    public static final Item RAW_SLABBER_MEAT = register("raw_slabber_meat", Item::new, new Item.Properties().food(RAW_MEAT));
    public static final Item COOKED_SLABBER_MEAT = register("cooked_slabber_meat", Item::new, new Item.Properties().food(COOKED_MEAT));
    public static final Item RAW_NUZZLE_MEAT = register("raw_nuzzle_meat", Item::new, new Item.Properties().food(RAW_MEAT));
    public static final Item COOKED_NUZZLE_MEAT = register("cooked_nuzzle_meat", Item::new, new Item.Properties().food(COOKED_MEAT));
    public static final Item RAW_SIFTER_MEAT = register("raw_sifter_meat", Item::new, new Item.Properties().food(RAW_MEAT));
    public static final Item COOKED_SIFTER_MEAT = register("cooked_sifter_meat", Item::new, new Item.Properties().food(COOKED_MEAT));
    /**
     * Light snack: 2 nutrition and 2 × 0.1 × 2 = 0.4 saturation.
     */
    public static final Item BLUBBY_BERRIES = register("blubby_berries", Item::new,
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build()));
    public static final Item ICHOR_SNOWBALL = register("ichor_snowball", IchorSnowballItem::new, new Item.Properties().stacksTo(16));
    /**
     * Drunk like a potion. usingConvertsTo hands back an empty glass bottle once it is finished.
     */
    public static final Item ICHOR_BOTTLE = register("ichor_bottle", IchorBottleItem::new, new Item.Properties()
            .component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK).usingConvertsTo(Items.GLASS_BOTTLE).stacksTo(16));
    /**
     * Each boat item is tied to its own entity type. The two chest variants use separate types
     * from the plain boats.
     */
    public static final Item OVERGROWN_WILLOW_BOAT = register("overgrown_willow_boat",
            props -> new BoatItem(ModEntities.OVERGROWN_WILLOW_BOAT, props), new Item.Properties().stacksTo(1));
    public static final Item OVERGROWN_WILLOW_CHEST_BOAT = register("overgrown_willow_chest_boat",
            props -> new BoatItem(ModEntities.OVERGROWN_WILLOW_CHEST_BOAT, props), new Item.Properties().stacksTo(1));
    public static final Item ASH_WILLOW_BOAT = register("ash_willow_boat",
            props -> new BoatItem(ModEntities.ASH_WILLOW_BOAT, props), new Item.Properties().stacksTo(1));
    public static final Item ASH_WILLOW_CHEST_BOAT = register("ash_willow_chest_boat",
            props -> new BoatItem(ModEntities.ASH_WILLOW_CHEST_BOAT, props), new Item.Properties().stacksTo(1));

    public static final Item POLLINATOR_DROOL = register("pollinator_drool", PollinatorDroolItem::new, new Item.Properties().stacksTo(16));
    /**
     * 432 uses. The glider component makes it fly like an elytra, and equipping it in the chest
     * slot draws the_sift:monarch_elytra.
     */
    public static final Item MONARCH_ELYTRA = register("monarch_elytra", Item::new, new Item.Properties().durability(432)
            .component(DataComponents.GLIDER, Unit.INSTANCE).component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST)
                    .setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("the_sift", "monarch_elytra"))).build()));
    /**
     * Worn on the head and kept one per stack.
     */
    public static final Item SIFTER_CAP = register("sifter_cap", Item::new, new Item.Properties().stacksTo(1).equippable(EquipmentSlot.HEAD));
    /**
     * The spawnEgg property carries the entity type the egg summons.
     */
    public static final Item SEEDLING_SPAWN_EGG = register("seedling_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.SEEDLING));

    /**
     * Static holder; no instances.
     */
    private ModItems() {}

    /** Loading this class registers the items. */
    public static void register() {}

    /**
     * setId runs before the factory, so the item is constructed already knowing its key, and that
     * same key is used for the registry entry.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("the_sift", name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(props.setId(key)));
    }
}
