package evvomex.thesift.item;

import java.util.function.Function;

import evvomex.thesift.entity.ModEntities;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.Item;

/** The Sift's items that are not a block's item. */
public final class ModItems {
    public static final Item SCULKFLOWER_SEEDS = register("sculkflower_seeds", Item::new, new Item.Properties());
    public static final Item OVERGROWN_WILLOW_BOAT = register("overgrown_willow_boat",
            props -> new BoatItem(ModEntities.OVERGROWN_WILLOW_BOAT, props), new Item.Properties().stacksTo(1));
    public static final Item OVERGROWN_WILLOW_CHEST_BOAT = register("overgrown_willow_chest_boat",
            props -> new BoatItem(ModEntities.OVERGROWN_WILLOW_CHEST_BOAT, props), new Item.Properties().stacksTo(1));
    public static final Item ASH_WILLOW_BOAT = register("ash_willow_boat",
            props -> new BoatItem(ModEntities.ASH_WILLOW_BOAT, props), new Item.Properties().stacksTo(1));
    public static final Item ASH_WILLOW_CHEST_BOAT = register("ash_willow_chest_boat",
            props -> new BoatItem(ModEntities.ASH_WILLOW_CHEST_BOAT, props), new Item.Properties().stacksTo(1));

    private ModItems() {}

    /** Loading this class registers the items. */
    public static void register() {}

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("the_sift", name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(props.setId(key)));
    }
}
