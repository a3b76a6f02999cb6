package evvomex.thesift;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.item.ModFuels;
import evvomex.thesift.item.ModItems;
import evvomex.thesift.loot.AncientCitySoulshaleLoot;
import evvomex.thesift.painting.ModPaintings;
import evvomex.thesift.particle.ModParticles;
import evvomex.thesift.sound.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.world.item.CreativeModeTabs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TheSiftMod implements ModInitializer {
    public static final String MOD_ID = "the_sift";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModSounds.register();
        ModParticles.register();
        ModBlocks.register();
        ModItems.register();
        ModEntities.register();
        ModFuels.register();
        AncientCitySoulshaleLoot.register();
        // Paintings are listed in the functional blocks tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                .register(output -> output.accept(ModPaintings.monarch(output.getContext().holders())));
        LOGGER.info("The Sift is starting.");
    }
}
