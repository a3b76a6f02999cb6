// Stand-in for Minecraft's BuiltInLootTables: the tables this mod changes.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds only the ancient city key, of Minecraft's many tables.
 */
public final class BuiltInLootTables {
    private static final ResourceKey<Registry<LootTable>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "loot_table"));
    public static final ResourceKey<LootTable> ANCIENT_CITY = ResourceKey.create(REGISTRY, Identifier.fromNamespaceAndPath("minecraft", "chests/ancient_city"));

    private BuiltInLootTables() {}
}
