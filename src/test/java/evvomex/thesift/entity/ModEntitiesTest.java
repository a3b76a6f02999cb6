/*
 * Checks the mod's entity registration against a running server. It covers default attributes,
 * ground spawn placement for the naturally spawning mobs, registry ids and selected maximum-health
 * values. It also reads the Sift biome JSON files and entity loot tables from the classpath. Each
 * spawner entry must name a registered entity, the monster and other spawn lists must match fixed
 * sets, and each loot table checked must drop a registered meat item.
 */
package evvomex.thesift.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.SiftHost;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModEntitiesTest {
    /**
     * The server is started once for the whole class, since these tests only read registries and
     * resources.
     */
    @BeforeAll
    static void start() throws Exception {
        SiftHost.start();
    }

    /**
     * Opens a classpath resource and parses its top-level JSON object as UTF-8. A missing resource
     * fails with its path as the message, and try-with-resources closes the stream.
     */
    private static JsonObject json(String path) throws Exception {
        try (var in = ModEntitiesTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void everyMobHasItsAttributesAndEverySpawningMobAGroundPlacement() {
        // These nine mobs spawn naturally, so each needs default attributes and the ON_GROUND
        // placement. The four types in the next loop need attributes only.
        List<EntityType<?>> spawning = List.of(ModEntities.SEEDLING, ModEntities.NESTER, ModEntities.POLLINATOR, ModEntities.STALKER,
                ModEntities.SCAVENGER, ModEntities.DARK_SNIFFER, ModEntities.SLABBER, ModEntities.NUZZLE, ModEntities.BLUB);
        for (EntityType<?> type : spawning) {
            assertTrue(FabricDefaultAttributeRegistry.ATTRIBUTES.containsKey(type), type.toString());
            assertEquals(SpawnPlacementTypes.ON_GROUND, SpawnPlacements.getPlacementType(type), type.toString());
        }
        for (EntityType<?> type : List.of(ModEntities.ECHO_GOLEM, ModEntities.SINGER, ModEntities.MONARCH, ModEntities.MONARCH_ECHO)) {
            assertTrue(FabricDefaultAttributeRegistry.ATTRIBUTES.containsKey(type), type.toString());
        }
        assertEquals(Identifier.fromNamespaceAndPath("the_sift", "dark_sniffer"), BuiltInRegistries.ENTITY_TYPE.getKey(ModEntities.DARK_SNIFFER));
        // Default maximum health must be 8 for the Nuzzle and 14 for the Dark Sniffer.
        assertEquals(8.0, FabricDefaultAttributeRegistry.ATTRIBUTES.get(ModEntities.NUZZLE).values().get(Attributes.MAX_HEALTH));
        assertEquals(14.0, FabricDefaultAttributeRegistry.ATTRIBUTES.get(ModEntities.DARK_SNIFFER).values().get(Attributes.MAX_HEALTH));
    }

    @Test
    void siftBiomesSpawnOnlyRegisteredMobsAndTheirLootTablesDropTheirMeat() throws Exception {
        File folder = new File(ModEntitiesTest.class.getClassLoader().getResource("data/the_sift/worldgen/biome").toURI());
        String[] biomes = folder.list();
        // Exactly 11 biome files are expected, and each must contain a spawners object.
        assertEquals(11, biomes.length);
        for (String biome : biomes) {
            JsonObject spawners = json("data/the_sift/worldgen/biome/" + biome).getAsJsonObject("spawners");
            Set<String> monsters = new HashSet<>();
            Set<String> creatures = new HashSet<>();
            // The "monster" category fills the monsters set, and every other category is added to
            // creatures. Each entry must name a registered entity and have weight 10, and its
            // "the_sift:" prefix is removed before the type is stored.
            for (Map.Entry<String, JsonElement> category : spawners.entrySet()) {
                for (JsonElement entry : category.getValue().getAsJsonArray()) {
                    String type = entry.getAsJsonObject().get("type").getAsString();
                    assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.parse(type)), biome + " names " + type);
                    assertEquals(10, entry.getAsJsonObject().get("weight").getAsInt());
                    (category.getKey().equals("monster") ? monsters : creatures).add(type.substring("the_sift:".length()));
                }
            }
            // Every biome spawns the same five monsters, with dark_sniffer added only in
            // corrupted_sift.json; the other categories must together hold exactly slabber, nuzzle
            // and blub.
            Set<String> expected = new HashSet<>(Set.of("seedling", "nester", "pollinator", "stalker", "scavenger"));
            if (biome.equals("corrupted_sift.json")) expected.add("dark_sniffer");
            assertEquals(expected, monsters, biome);
            assertEquals(Set.of("slabber", "nuzzle", "blub"), creatures, biome);
        }
        // Only the first entry of the first pool in each table is compared, so it must name the
        // mob's meat item.
        Map<String, String> drops = Map.of("seedling", "raw_sifter_meat", "nester", "raw_sifter_meat", "pollinator", "raw_sifter_meat",
                "slabber", "raw_slabber_meat", "nuzzle", "raw_nuzzle_meat");
        for (Map.Entry<String, String> drop : drops.entrySet()) {
            String item = json("data/the_sift/loot_table/entities/" + drop.getKey() + ".json").getAsJsonArray("pools").get(0)
                    .getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString();
            assertEquals("the_sift:" + drop.getValue(), item);
            assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.parse(item)), item);
        }
    }
}
