/*
 * Defines the keys naming the Sift's level and its eleven biomes in the the_sift namespace, and
 * predicates that sort those biomes into groups for world generation. Each predicate tests a biome
 * holder against listed keys, so any other biome gives false for every group. The groups overlap:
 * overgrown caves counts as both a cave and an overgrown biome, and the grim surface group joins
 * the coral and desert groups.
 */
package evvomex.thesift.world;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/** The Sift's level key, its biome keys and the biome groups the world generation asks about. */
public final class TheSiftDimension {
    /**
     * Commands, teleports and tick hooks compare a level's dimension with this key to tell whether
     * it is the Sift.
     */
    public static final ResourceKey<Level> LEVEL_KEY =
            ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("the_sift", "the_sift"));

    /**
     * Sift wastes, ichor snowy peaks and corrupted sift belong to none of the groups below.
     */
    public static final ResourceKey<Biome> SIFT_WASTES = biome("sift_wastes");
    public static final ResourceKey<Biome> OVERGROWN_CLEARING = biome("overgrown_clearing");
    public static final ResourceKey<Biome> OVERGROWN_FOREST = biome("overgrown_forest");
    public static final ResourceKey<Biome> ICHOR_SNOWY_PEAKS = biome("ichor_snowy_peaks");
    public static final ResourceKey<Biome> SIFTSLATE_CAVES = biome("siftslate_caves");
    public static final ResourceKey<Biome> OVERGROWN_CAVES = biome("overgrown_caves");
    public static final ResourceKey<Biome> SOULSHALE_CAVES = biome("soulshale_caves");
    public static final ResourceKey<Biome> ORGANIC_DESERT = biome("organic_desert");
    public static final ResourceKey<Biome> CORAL_MEADOW = biome("coral_meadow");
    public static final ResourceKey<Biome> CORAL_FOREST = biome("coral_forest");
    public static final ResourceKey<Biome> CORRUPTED_SIFT = biome("corrupted_sift");

    private TheSiftDimension() {}

    /**
     * Every biome key shares the namespace of the level key, so only the path differs.
     */
    private static ResourceKey<Biome> biome(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("the_sift", name));
    }

    public static boolean isCoralBiome(Holder<Biome> biome) {
        return biome.is(CORAL_MEADOW) || biome.is(CORAL_FOREST);
    }

    public static boolean isOrganicDesert(Holder<Biome> biome) {
        return biome.is(ORGANIC_DESERT);
    }

    public static boolean isCaveBiome(Holder<Biome> biome) {
        return biome.is(SIFTSLATE_CAVES) || biome.is(OVERGROWN_CAVES) || biome.is(SOULSHALE_CAVES);
    }

    public static boolean isOvergrownBiome(Holder<Biome> biome) {
        return biome.is(OVERGROWN_CLEARING) || biome.is(OVERGROWN_FOREST) || biome.is(OVERGROWN_CAVES);
    }

    /**
     * True for coral meadow, coral forest and organic desert, built from the two narrower checks.
     */
    public static boolean isGrimSurfaceBiome(Holder<Biome> biome) {
        return isCoralBiome(biome) || isOrganicDesert(biome);
    }
}
