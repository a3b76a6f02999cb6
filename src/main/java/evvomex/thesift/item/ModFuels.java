/*
 * Gives the mod's willow wood items the same furnace fuel as their oak counterparts. counterparts
 * builds a map from each willow item to an oak item. register hooks Fabric's default item
 * component event, and for each pair it copies the oak item's cooking fuel component onto the
 * willow item. Pairs whose oak item has no fuel component are left as they are.
 */
package evvomex.thesift.item;

import java.util.LinkedHashMap;
import java.util.Map;

import evvomex.thesift.block.ModBlocks;

import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CookingFuel;

public final class ModFuels {
    private ModFuels() {
    }

    public static void register() {
        // The lambda runs when the event fires, not when register is called, so the map and the
        // oak components are read at that later point.
        DefaultItemComponentEvents.MODIFY.register(context -> {
            for (Map.Entry<Item, Item> entry : counterparts().entrySet()) {
                CookingFuel fuel = entry.getValue().components().get(DataComponents.COOKING_FUEL);
                // A null component means the oak item is not a fuel, so nothing is set on the
                // willow item either.
                if (fuel != null) {
                    context.modify(entry.getKey(), builder -> builder.set(DataComponents.COOKING_FUEL, fuel));
                }
            }
        });
    }

    /**
     * Builds a new map on every call. LinkedHashMap iterates in insertion order, so components are
     * applied in the listed order. Many keys share one value, for example both plank items map to
     * oak planks. A key put twice would keep only its later value.
     */
    public static Map<Item, Item> counterparts() {
        Map<Item, Item> result = new LinkedHashMap<>();
        result.put(ModBlocks.OVERGROWN_WILLOW_PLANKS_ITEM, Items.OAK_PLANKS);
        result.put(ModBlocks.OVERGROWN_WILLOW_LOG_ITEM, Items.OAK_LOG);
        result.put(ModBlocks.OVERGROWN_WILLOW_WOOD_ITEM, Items.OAK_WOOD);
        result.put(ModBlocks.OVERGROWN_WILLOW_STAIRS_ITEM, Items.OAK_STAIRS);
        result.put(ModBlocks.OVERGROWN_WILLOW_SLAB_ITEM, Items.OAK_SLAB);
        result.put(ModBlocks.OVERGROWN_WILLOW_FENCE_ITEM, Items.OAK_FENCE);
        result.put(ModBlocks.OVERGROWN_WILLOW_FENCE_GATE_ITEM, Items.OAK_FENCE_GATE);
        result.put(ModBlocks.OVERGROWN_WILLOW_DOOR_ITEM, Items.OAK_DOOR);
        result.put(ModBlocks.OVERGROWN_WILLOW_TRAPDOOR_ITEM, Items.OAK_TRAPDOOR);
        result.put(ModBlocks.OVERGROWN_WILLOW_PRESSURE_PLATE_ITEM, Items.OAK_PRESSURE_PLATE);
        result.put(ModBlocks.OVERGROWN_WILLOW_BUTTON_ITEM, Items.OAK_BUTTON);
        result.put(ModBlocks.OVERGROWN_WILLOW_SHELF_ITEM, Items.OAK_SHELF);
        // Saplings burn like the oak sapling.
        result.put(ModBlocks.OVERGROWN_WILLOW_SAPLING_ITEM, Items.OAK_SAPLING);
        // The ash willow sapling shares the oak sapling's fuel value, just like the overgrown one.
        result.put(ModBlocks.ASH_WILLOW_SAPLING_ITEM, Items.OAK_SAPLING);
        result.put(ModBlocks.STRIPPED_OVERGROWN_WILLOW_LOG_ITEM, Items.STRIPPED_OAK_LOG);
        result.put(ModBlocks.STRIPPED_OVERGROWN_WILLOW_WOOD_ITEM, Items.STRIPPED_OAK_WOOD);
        result.put(ModBlocks.OVERGROWN_WILLOW_SIGN_ITEM, Items.OAK_SIGN);
        result.put(ModBlocks.OVERGROWN_WILLOW_HANGING_SIGN_ITEM, Items.OAK_HANGING_SIGN);
        result.put(ModItems.OVERGROWN_WILLOW_BOAT, Items.OAK_BOAT);
        result.put(ModItems.OVERGROWN_WILLOW_CHEST_BOAT, Items.OAK_CHEST_BOAT);
        // The ash willow entries mirror the overgrown set one for one, 19 items each, with the
        // same oak values.
        result.put(ModBlocks.ASH_WILLOW_PLANKS_ITEM, Items.OAK_PLANKS);
        result.put(ModBlocks.ASH_WILLOW_LOG_ITEM, Items.OAK_LOG);
        result.put(ModBlocks.ASH_WILLOW_WOOD_ITEM, Items.OAK_WOOD);
        result.put(ModBlocks.ASH_WILLOW_STAIRS_ITEM, Items.OAK_STAIRS);
        result.put(ModBlocks.ASH_WILLOW_SLAB_ITEM, Items.OAK_SLAB);
        result.put(ModBlocks.ASH_WILLOW_FENCE_ITEM, Items.OAK_FENCE);
        result.put(ModBlocks.ASH_WILLOW_FENCE_GATE_ITEM, Items.OAK_FENCE_GATE);
        result.put(ModBlocks.ASH_WILLOW_DOOR_ITEM, Items.OAK_DOOR);
        result.put(ModBlocks.ASH_WILLOW_TRAPDOOR_ITEM, Items.OAK_TRAPDOOR);
        result.put(ModBlocks.ASH_WILLOW_PRESSURE_PLATE_ITEM, Items.OAK_PRESSURE_PLATE);
        result.put(ModBlocks.ASH_WILLOW_BUTTON_ITEM, Items.OAK_BUTTON);
        result.put(ModBlocks.ASH_WILLOW_SHELF_ITEM, Items.OAK_SHELF);
        result.put(ModBlocks.STRIPPED_ASH_WILLOW_LOG_ITEM, Items.STRIPPED_OAK_LOG);
        result.put(ModBlocks.STRIPPED_ASH_WILLOW_WOOD_ITEM, Items.STRIPPED_OAK_WOOD);
        result.put(ModBlocks.ASH_WILLOW_SIGN_ITEM, Items.OAK_SIGN);
        result.put(ModBlocks.ASH_WILLOW_HANGING_SIGN_ITEM, Items.OAK_HANGING_SIGN);
        result.put(ModItems.ASH_WILLOW_BOAT, Items.OAK_BOAT);
        result.put(ModItems.ASH_WILLOW_CHEST_BOAT, Items.OAK_CHEST_BOAT);
        return result;
    }
}
