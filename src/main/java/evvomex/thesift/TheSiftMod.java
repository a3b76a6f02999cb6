package evvomex.thesift;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TheSiftMod implements ModInitializer {
    public static final String MOD_ID = "the_sift";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("The Sift is starting.");
    }
}
