// Stand-in for Minecraft's LootItem: an item entry with its weight.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class LootItem extends LootPoolEntryContainer {
    public static Builder lootTableItem(ItemLike item) { return new Builder(item.asItem()); }

    /**
     * Holds only item and weight, without Minecraft's conditions and functions.
     */
    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        public final Item item;
        public int weight = 1;

        Builder(Item item) { this.item = item; }

        public Builder setWeight(int weight) { this.weight = weight; return this; }
    }
}
