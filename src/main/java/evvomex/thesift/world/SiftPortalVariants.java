/*
 * Turns Sift biome path names into structure template identifiers in the the_sift namespace, ids
 * of the form the_sift:abandoned_main_portal_<biome>, and landmark tracker kinds. Any name outside
 * the known biome set is treated as sift_wastes, except in abandonedLocateBiome, which returns
 * null instead. indexLegacyAbandoned moves tracker data forward: positions stored only under the
 * generic abandoned main portal kind are recorded again under the biome-specific kind, using the
 * biome that the level's generator gives at that spot.
 */
package evvomex.thesift.world;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import evvomex.thesift.worldgen.SiftLandmarkTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;

public final class SiftPortalVariants {
    private static final Set<String> BIOMES = Set.of("sift_wastes", "overgrown_clearing", "overgrown_forest", "ichor_snowy_peaks", "siftslate_caves", "overgrown_caves", "soulshale_caves", "organic_desert", "coral_meadow", "coral_forest", "corrupted_sift");
    private static final int[] ABANDONED_VARIANTS = {1, 3, 4, 7, 8, 9, 10};

    private SiftPortalVariants() {}

    public static String biome(String path) {
        return BIOMES.contains(path) ? path : "sift_wastes";
    }

    public static Identifier main(String biome) {
        return id("main_portal_" + biome(biome));
    }

    public static Identifier abandoned(String biome, int variant) {
        // floorMod wraps any int, negative ones included, into the table: variant 7 gives index 0
        // and suffix 1, and variant -1 gives index 6 and suffix 10.
        return id("abandoned_portal_" + biome(biome) + "_" + ABANDONED_VARIANTS[Math.floorMod(variant, ABANDONED_VARIANTS.length)]);
    }

    /**
     * The biome argument is ignored, since every biome shares the same seven-entry table.
     */
    public static int abandonedCount(String biome) {
        return ABANDONED_VARIANTS.length;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("the_sift", path);
    }

    public static List<String> abandonedBiomes() {
        return List.of("sift_wastes", "overgrown_clearing", "overgrown_forest", "ichor_snowy_peaks",
                "siftslate_caves", "overgrown_caves", "soulshale_caves", "organic_desert",
                "coral_meadow", "coral_forest", "corrupted_sift");
    }

    /**
     * Builds a constant name such as ABANDONED_PORTAL_CORAL_MEADOW; valueOf throws
     * IllegalArgumentException if Kind has no such constant.
     */
    public static SiftLandmarkTracker.Kind abandonedKind(String biome) {
        return SiftLandmarkTracker.Kind.valueOf(
                "ABANDONED_PORTAL_" + biome(biome).toUpperCase(Locale.ROOT));
    }

    public static String abandonedLocateId(String biome) {
        return "the_sift:abandoned_main_portal_" + biome(biome);
    }

    /**
     * Reverses abandonedLocateId strictly: a wrong prefix or an unlisted biome gives null, not the
     * fallback.
     */
    public static String abandonedLocateBiome(String id) {
        String prefix = "the_sift:abandoned_main_portal_";
        if (!id.startsWith(prefix)) {
            return null;
        }
        String biome = id.substring(prefix.length());
        return BIOMES.contains(biome) ? biome : null;
    }

    public static String abandonedTemplateBiome(String path) {
        // Expects abandoned()'s output: abandoned_portal_coral_meadow_7 is cut after the
        // 17-character prefix and before the last underscore, giving coral_meadow.
        return biome(path.substring("abandoned_portal_".length(), path.lastIndexOf('_')));
    }


    public static void indexLegacyAbandoned(ServerLevel level) {
        RandomState random = level.getChunkSource().randomState();
        BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
        BiomeResolver resolver = source.createUncachedResolver(random);
        for (BlockPos pos : SiftLandmarkTracker.snapshot(SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL)) {
            boolean indexed = false;
            // A position already recorded under any biome-specific kind was indexed before, so it
            // is skipped.
            for (String biome : BIOMES) {
                if (SiftLandmarkTracker.hasRecorded(abandonedKind(biome), pos)) {
                    indexed = true;
                    break;
                }
            }
            if (indexed) {
                continue;
            }
            // Biome lookups use quart (4-block) coordinates.
            Holder<Biome> biome = resolver.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
            // orElseThrow fails for a holder with no registry key; an unlisted biome is recorded
            // under the sift_wastes kind.
            String path = biome.unwrapKey().orElseThrow().identifier().getPath();
            SiftLandmarkTracker.record(abandonedKind(path), pos);
        }
    }}
