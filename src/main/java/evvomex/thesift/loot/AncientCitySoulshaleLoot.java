/*
 * Adds chiseled soulshale as a weight-3 entry to the ancient city loot table when loot tables are
 * modified; register() must run for this to take effect, and all other tables are left unchanged.
 */
package evvomex.thesift.loot;

import evvomex.thesift.block.ModBlocks;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.entries.LootItem;

public final class AncientCitySoulshaleLoot {
    private AncientCitySoulshaleLoot() {
    }

    public static void register() {
        LootTableEvents.MODIFY.register((key, builder, source, registries) -> {
            if (!BuiltInLootTables.ANCIENT_CITY.equals(key)) {
                return;
            }

            // Only the first pool of the table receives the extra entry
            final boolean[] first = {true};
            // The one-element array lets the lambda flip the flag, and it is created inside the
            // callback, so each table modification starts fresh.
            builder.modifyPools(pool -> {
                if (first[0]) {
                    first[0] = false;
                    pool.add(LootItem.lootTableItem(ModBlocks.CHISELED_SOULSHALE_ITEM).setWeight(3));
                }
            });
        });
    }
}
