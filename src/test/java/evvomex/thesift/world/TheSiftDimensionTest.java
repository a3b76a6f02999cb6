/*
 * Checks TheSiftDimension's biome keys against its grouping predicates and against the dimension
 * JSON on the classpath. biomeKeys collects every public biome key by reflection. biome and
 * matching look each key up on a started host server and filter by a predicate, and the tests
 * compare the results with fixed sets.
 */
package evvomex.thesift.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.SiftHost;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

class TheSiftDimensionTest {
    /**
     * Calls SiftHost.start on each lookup and returns the registered holder; getOrThrow throws for
     * a key that is not registered.
     */
    static Holder<Biome> biome(ResourceKey<Biome> key) throws Exception {
        Registry<Biome> biomes = SiftHost.start().registryAccess().lookupOrThrow(Registries.BIOME);
        return biomes.getOrThrow(key);
    }

    /**
     * Runs every biome key through the group predicate and keeps those it accepts. A key missing
     * from a group and an extra key both change the resulting set.
     */
    private static Set<ResourceKey<Biome>> matching(Predicate<Holder<Biome>> group) throws Exception {
        Set<ResourceKey<Biome>> keys = new HashSet<>();
        for (ResourceKey<Biome> key : biomeKeys()) if (group.test(biome(key))) keys.add(key);
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static Set<ResourceKey<Biome>> biomeKeys() throws Exception {
        Set<ResourceKey<Biome>> keys = new HashSet<>();
        // Reads each public field statically and keeps only the ResourceKeys whose registry is the
        // biome registry, so other keys on the class, such as LEVEL_KEY, are skipped.
        for (Field field : TheSiftDimension.class.getFields()) {
            if (field.get(null) instanceof ResourceKey<?> key && key.registry().equals(Registries.BIOME.identifier())) keys.add((ResourceKey<Biome>) key);
        }
        return keys;
    }

    @Test
    void biomeGroupsHoldTheirBiomes() throws Exception {
        // There are eleven biome keys, and the second test ties this same set to the dimension
        // JSON.
        assertEquals(11, biomeKeys().size());
        assertEquals(Set.of(TheSiftDimension.CORAL_MEADOW, TheSiftDimension.CORAL_FOREST), matching(TheSiftDimension::isCoralBiome));
        assertEquals(Set.of(TheSiftDimension.ORGANIC_DESERT), matching(TheSiftDimension::isOrganicDesert));
        assertEquals(Set.of(TheSiftDimension.SIFTSLATE_CAVES, TheSiftDimension.OVERGROWN_CAVES, TheSiftDimension.SOULSHALE_CAVES),
                matching(TheSiftDimension::isCaveBiome));
        // OVERGROWN_CAVES appears in both the cave and the overgrown groups, so groups may
        // overlap.
        assertEquals(Set.of(TheSiftDimension.OVERGROWN_CLEARING, TheSiftDimension.OVERGROWN_FOREST, TheSiftDimension.OVERGROWN_CAVES),
                matching(TheSiftDimension::isOvergrownBiome));
        assertEquals(Set.of(TheSiftDimension.CORAL_MEADOW, TheSiftDimension.CORAL_FOREST, TheSiftDimension.ORGANIC_DESERT),
                matching(TheSiftDimension::isGrimSurfaceBiome));
    }

    @Test
    void theDimensionDataNamesEveryBiomeAndLoadsAsTheSift() throws Exception {
        JsonObject dimension;
        try (var in = TheSiftDimensionTest.class.getClassLoader().getResourceAsStream("data/the_sift/dimension/the_sift.json")) {
            dimension = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Set<String> named = new HashSet<>();
        // Gathers the biome id from each entry of generator.biome_source.biomes. The set must
        // equal the declared keys' string ids: duplicates in the JSON collapse, but a missing or
        // extra biome fails.
        for (JsonElement entry : dimension.getAsJsonObject("generator").getAsJsonObject("biome_source").getAsJsonArray("biomes")) {
            named.add(entry.getAsJsonObject().get("biome").getAsString());
        }
        Set<String> keys = new HashSet<>();
        for (ResourceKey<Biome> key : biomeKeys()) keys.add(key.identifier().toString());
        assertEquals(keys, named);
        assertTrue(SiftHost.start().levels.containsKey(TheSiftDimension.LEVEL_KEY));
        // The sift level exists on the host server, and height 256 lies outside its build height.
        assertFalse(SiftHost.start().getLevel(TheSiftDimension.LEVEL_KEY).isInsideBuildHeight(256));
    }
}
