// Stand-in for Minecraft's ConsumeItemTrigger.
package net.minecraft.advancements.triggers;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class ConsumeItemTrigger {
    public record TriggerInstance(Item item) {
        /**
         * Ignores items, which Minecraft uses to build the item predicate.
         */
        public static Criterion<TriggerInstance> usedItem(HolderGetter<Item> items, ItemLike item) {
            return new Criterion<>("minecraft:consume_item", new TriggerInstance(item.asItem()));
        }
    }
}
