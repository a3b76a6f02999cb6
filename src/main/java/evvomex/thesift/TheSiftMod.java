/*
 * Sets up The Sift when the game loads its mods: it registers content, hooks server tick and
 * lifecycle events, and adds entries to two creative tabs. The registry calls run first and in a
 * fixed order. The cauldron interactions come after blocks and fluids because they read the ichor
 * cauldron, ichor bucket and ichor bottle from those classes. The end-of-tick hooks run once per
 * server tick. The started hooks wait until the server's levels exist, and the stopped hook resets
 * static state so that it does not carry over into the next world.
 */
package evvomex.thesift;

import evvomex.thesift.advancement.BedrockAdvancement;
import evvomex.thesift.block.IchorCauldronBlock;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.enchantment.SoulAbsorption;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.item.ModDispensers;
import evvomex.thesift.item.ModFuels;
import evvomex.thesift.item.ModItems;
import evvomex.thesift.loot.AncientCitySoulshaleLoot;
import evvomex.thesift.map.SiftExplorationMaps;
import evvomex.thesift.network.MapColorsPayload;
import evvomex.thesift.network.MonarchFlightPayload;
import evvomex.thesift.network.RiftLoadingPayload;
import evvomex.thesift.painting.ModPaintings;
import evvomex.thesift.particle.ModParticles;
import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.worldgen.ModWorldgen;
import evvomex.thesift.world.RiftLightCleanup;
import evvomex.thesift.world.SiftPortalVariants;
import evvomex.thesift.world.SiftTideResumeMigration;
import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftLandmarkTracker;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTabs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric calls onInitialize once at startup because this class is a ModInitializer; it runs on
 * both the client and the dedicated server.
 */
public final class TheSiftMod implements ModInitializer {
    /**
     * ModAdvancements and ModBlocks write out the namespace "the_sift" literally, so changing the
     * id here alone would split the mod's ids across two namespaces.
     */
    public static final String MOD_ID = "the_sift";
    /**
     * Other classes of the mod log through this one logger.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModSounds.register();
        ModParticles.register();
        // ModBlocks also registers the BlockItem for each block that has one, so block items exist
        // before ModItems runs.
        ModBlocks.register();
        ModItems.register();
        ModFluids.register();
        ModEntities.register();
        // This call fills the ichor cauldron's interaction map and adds ichor entries to the
        // empty-cauldron map. It reads ModBlocks.ICHOR_CAULDRON, ModFluids.ICHOR_BUCKET and
        // ModItems.ICHOR_BOTTLE, which the calls above have registered.
        IchorCauldronBlock.registerInteractions();
        ModDispensers.register();
        ModWorldgen.register();
        SiftExplorationMaps.initialize();
        MapColorsPayload.register();
        RiftLoadingPayload.register();
        MonarchFlightPayload.register();
        ModFuels.register();
        AncientCitySoulshaleLoot.register();
        ServerTickEvents.END_SERVER_TICK.register(BedrockAdvancement::tick);
        // Started, not starting: the resume needs the Sift level loaded.
        ServerLifecycleEvents.SERVER_STARTED.register(SiftTideResumeMigration::resumeRequestedClock);
        // getLevel returns null when this server has no Sift level, so the legacy portal index is
        // built only if the dimension exists. The landmark tracker is initialised either way.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SiftLandmarkTracker.initialize(server);
            ServerLevel sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
            if (sift != null) SiftPortalVariants.indexLegacyAbandoned(sift);
        });
        // RiftLightCleanup is ticked at the end of every server tick and cleared when the server
        // stops, below.
        ServerTickEvents.END_SERVER_TICK.register(RiftLightCleanup::tick);
        // The cleanup's lights are static, so they must not reach the next world.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> RiftLightCleanup.clear());
        // Paintings are listed in the functional blocks tab, enchanted books in the ingredients tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                .register(output -> output.accept(ModPaintings.monarch(output.getContext().holders())));
        // Adds two enchanted books, one at level 1 and one at level 2, in that order.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS).register(output -> {
            output.accept(SoulAbsorption.book(output.getContext().holders(), 1));
            output.accept(SoulAbsorption.book(output.getContext().holders(), 2));
        });
        LOGGER.info("The Sift is starting.");
    }
}
