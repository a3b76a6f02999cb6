package evvomex.thesift.client;

import evvomex.thesift.TheSiftMod;
import evvomex.thesift.client.update.SiftUpdateNotifier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class TheSiftClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SiftUpdateNotifier updates = new SiftUpdateNotifier(version("minecraft"), "fabric", version(TheSiftMod.MOD_ID));
        ClientTickEvents.END_CLIENT_TICK.register(updates::tick);
    }

    private static String version(String mod) {
        return FabricLoader.getInstance().getModContainer(mod).orElseThrow().getMetadata().getVersion().getFriendlyString();
    }
}
