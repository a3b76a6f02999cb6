/*
 * Registers the Sift's world generation types in the game's built-in registries and hooks its
 * per-tick and shutdown work. The structure type registers when the class loads. The register
 * method adds two processor types and nineteen features, then server events that tick the terrain
 * memory, the portal vegetation and the sculk blob residents. Further events flush the memory
 * while the server stops and clear cached state once it has stopped. Calling register a second
 * time would try to register the same ids again.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import evvomex.thesift.world.TheSiftDimension;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;

/** The Sift's world generation types: its structure, structure processors and features. */
public final class ModWorldgen {
    /** The Sculker's Lair, laid out by {@link SculkersLairStructure}. */
    public static final StructureType<SculkersLairStructure> SCULKERS_LAIR = Registry.register(
            BuiltInRegistries.STRUCTURE_TYPE, id("sculkers_lair"), () -> SculkersLairStructure.CODEC);

    private ModWorldgen() {}

    /** Registers the processor types, features and world generation's tick and lifecycle listeners; loading this class registers the structure type. */
    public static void register() {
        // Each processor type is a lambda returning its codec, so that codec is what reads the
        // processor from structure data.
        processorType("sculkers_lair", SculkersLairProcessor.CODEC);
        processorType("camp_coral_vines", CampCoralVinesProcessor.CODEC);

        // The boolean and int arguments pick stages of one feature class under separate ids; the
        // desert feature, for example, is registered three times with stages 0, 1 and 2.
        feature("coral_surface", new CoralSurfaceFeature(false));
        feature("coral_vegetation", new CoralSurfaceFeature(true));
        feature("organic_desert_surface", new OrganicDesertFeature(0));
        feature("organic_desert_channels", new OrganicDesertFeature(1));
        feature("organic_desert_finish", new OrganicDesertFeature(2));
        feature("organic_rib_fossil", new OrganicRibFossilFeature());
        feature("cave_entrance", new SiftCaveEntranceFeature());
        feature("cave_geology", new SiftCaveGeologyFeature());
        feature("cave_ichor_lake", new SiftCaveIchorLakeFeature());
        feature("cave_vegetation", new SiftCaveVegetationFeature());
        feature("cave_willow", new SiftCaveWillowFeature());
        feature("strata_support", new SiftStrataSupportFeature());
        feature("ichor_terraces", new SiftIchorTerracesFeature());
        feature("ichor_ravine_finish", new SiftIchorRavineFinishFeature());
        feature("strata_rim", new SiftStrataRimFeature());
        feature("strata_undergrowth", new SiftStrataUndergrowthFeature());
        feature("soulshale_shelter", new SoulshaleShelterFeature());
        feature("soulshale_tower", new SoulshaleTowerFeature());
        feature("surface_sculk_region", new SiftSurfaceSculkRegionFeature());

        // This runs once per server tick, after the levels have ticked, so the memory and
        // vegetation work covers the whole server rather than one level.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            SiftTerrainFeatureMemory.tick(server);
            SiftPortalVegetation.tick(server);
        });
        ServerTickEvents.END_WORLD_TICK.register(level -> {
            // The world tick fires for every level, and this check confines resident ticks to the
            // Sift.
            if (level.dimension().equals(TheSiftDimension.LEVEL_KEY)) SiftSculkBlobResidents.tick(level);
        });
        // Stopping fires before stopped, so the terrain memory is flushed before the clear below
        // empties it.
        ServerLifecycleEvents.SERVER_STOPPING.register(SiftTerrainFeatureMemory::flush);
        // The cleared state is static, so clearing it after each stop keeps one world's records
        // out of the next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            SiftTerrainFeatureMemory.clear();
            SiftPortalVegetation.clear();
            SiftSpawnBudget.clear();
        });
    }

    /**
     * Every feature is registered under the the_sift namespace with the name given here.
     */
    private static void feature(String name, Feature feature) {
        Registry.register(BuiltInRegistries.FEATURE, id(name), feature);
    }

    private static <P extends StructureProcessor> void processorType(String name, MapCodec<P> codec) {
        StructureProcessorType<P> type = () -> codec;
        Registry.register(BuiltInRegistries.STRUCTURE_PROCESSOR, id(name), type);
    }

    /**
     * The same namespace as the Sift's dimension and biome keys.
     */
    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("the_sift", name);
    }
}
