package evvomex.thesift.client;

import evvomex.thesift.TheSiftMod;
import evvomex.thesift.client.map.SiftMapClientColors;
import evvomex.thesift.client.update.SiftUpdateNotifier;
import evvomex.thesift.network.MapColorsPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

public final class TheSiftClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SiftUpdateNotifier updates = new SiftUpdateNotifier(version("minecraft"), "fabric", version(TheSiftMod.MOD_ID));
        ClientTickEvents.END_CLIENT_TICK.register(updates::tick);
        ClientPlayNetworking.registerGlobalReceiver(MapColorsPayload.TYPE,
                (payload, context) -> context.client().execute(() -> SiftMapClientColors.accept(payload)));
        // Map ids repeat across worlds, so the colours go with the connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SiftMapClientColors.clear());
    }

    private static String version(String mod) {
        return FabricLoader.getInstance().getModContainer(mod).orElseThrow().getMetadata().getVersion().getFriendlyString();
    }
}
