/*
 * Covers three registrations. Willow items copy their cooking-fuel value from an oak counterpart
 * whenever SiftHost.modifyItemComponents runs. A loot-table hook adds chiseled soulshale to the
 * first ancient city pool. The functional blocks tab gains a painting with the monarch variant.
 * Each test starts the host server, and the fuel test changes item components on the real registry
 * entries and restores them in a finally block.
 */
package evvomex.thesift.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.painting.ModPaintings;

import host.SiftHost;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModFuelsTest {
    private MinecraftServer server;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
    }

    @Test
    void willowItemsBurnLikeTheirOakCounterpartsAndSkipThoseWithoutFuel() {
        Map<Item, Item> counterparts = ModFuels.counterparts();
        // There are 38 willow-to-oak pairs, and each willow item's COOKING_FUEL must equal its oak
        // item's, including both being absent.
        assertEquals(38, counterparts.size());
        counterparts.forEach((willow, oak) -> assertEquals(oak.components().get(DataComponents.COOKING_FUEL),
                willow.components().get(DataComponents.COOKING_FUEL), willow.toString()));
        DataComponentMap oakShelf = Items.OAK_SHELF.components();
        try {
            // Removing the oak shelf's components and rerunning the modification shows the fuel is
            // copied, not fixed: the ash willow shelf ends up with no fuel while the planks still
            // get theirs.
            Items.OAK_SHELF.setComponents(DataComponentMap.builder().build());
            ModBlocks.ASH_WILLOW_SHELF_ITEM.setComponents(DataComponentMap.builder().build());
            SiftHost.modifyItemComponents();
            assertNull(ModBlocks.ASH_WILLOW_SHELF_ITEM.components().get(DataComponents.COOKING_FUEL));
            assertNotNull(ModBlocks.ASH_WILLOW_PLANKS_ITEM.components().get(DataComponents.COOKING_FUEL));
        } finally {
            // Restoring the vanilla shelf and rerunning the modification in finally rebuilds the
            // real fuel values even when an assertion above fails.
            Items.OAK_SHELF.setComponents(oakShelf);
            SiftHost.modifyItemComponents();
        }
    }

    /**
     * Two pools with one entry each, a painting then shears, so additions can be counted per pool.
     */
    private static LootTable.Builder table() {
        return new LootTable.Builder().withPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.PAINTING)))
                .withPool(LootPool.lootPool().add(LootItem.lootTableItem(Items.SHEARS)));
    }

    @Test
    void chiseledSoulshaleJoinsOnlyTheFirstAncientCityPool() {
        LootTable.Builder city = table();
        LootTableEvents.MODIFY.invoker().modifyLootTable(BuiltInLootTables.ANCIENT_CITY, city, LootTableSource.VANILLA, server.registryAccess());
        List<?> first = city.pools.get(0).entries;
        // Firing the MODIFY event for the ancient city adds one entry to the first pool, the
        // chiseled soulshale item with weight 3, and leaves the second pool at one entry.
        assertEquals(2, first.size());
        LootItem.Builder added = (LootItem.Builder) first.get(1);
        assertSame(ModBlocks.CHISELED_SOULSHALE_ITEM, added.item);
        assertEquals(3, added.weight);
        assertEquals(1, city.pools.get(1).entries.size());
        LootTable.Builder other = table();
        // A desert pyramid key in the same loot-table registry gets no added entry, so the hook
        // matches only the ancient city key.
        ResourceKey<LootTable> desert = ResourceKey.create(BuiltInLootTables.ANCIENT_CITY.registryKey(), Identifier.fromNamespaceAndPath("minecraft", "chests/desert_pyramid"));
        LootTableEvents.MODIFY.invoker().modifyLootTable(desert, other, LootTableSource.VANILLA, server.registryAccess());
        assertEquals(1, other.pools.get(0).entries.size());
    }

    @Test
    void theFunctionalBlocksTabListsTheMonarchPainting() {
        List<ItemStack> added = SiftHost.creativeTab(CreativeModeTabs.FUNCTIONAL_BLOCKS);
        // The mod adds a single plain painting stack to this tab, carrying the monarch variant
        // from the server registry, which is 2 wide.
        assertEquals(1, added.size());
        assertSame(Items.PAINTING, added.get(0).getItem());
        Holder<?> variant = added.get(0).get(DataComponents.PAINTING_VARIANT);
        assertSame(server.registryAccess().lookupOrThrow(Registries.PAINTING_VARIANT).getOrThrow(ModPaintings.MONARCH), variant);
        assertEquals(2, ((Holder.Reference<net.minecraft.world.entity.decoration.painting.PaintingVariant>) variant).value().width());
        // Asking for the monarch variant from an empty RegistryAccess throws IllegalStateException
        // instead of returning nothing.
        assertThrows(IllegalStateException.class, () -> ModPaintings.monarch(new RegistryAccess()));
    }
}
