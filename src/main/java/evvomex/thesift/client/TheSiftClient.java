package evvomex.thesift.client;

import evvomex.thesift.TheSiftMod;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.client.entity.RiftRenderer;
import evvomex.thesift.client.loading.SiftClientPortalTransition;
import evvomex.thesift.client.map.SiftMapClientColors;
import evvomex.thesift.client.render.SiftPortalRenderer;
import evvomex.thesift.client.update.SiftUpdateNotifier;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.network.MapColorsPayload;
import evvomex.thesift.network.RiftLoadingPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;

public final class TheSiftClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SiftUpdateNotifier updates = new SiftUpdateNotifier(version("minecraft"), "fabric", version(TheSiftMod.MOD_ID));
        ClientTickEvents.END_CLIENT_TICK.register(updates::tick);
        ClientTickEvents.END_CLIENT_TICK.register(client -> SiftClientPortalTransition.tick());
        ClientPlayNetworking.registerGlobalReceiver(RiftLoadingPayload.TYPE,
                (payload, context) -> context.client().execute(() -> SiftClientPortalTransition.handle(payload)));
        ClientPlayNetworking.registerGlobalReceiver(MapColorsPayload.TYPE,
                (payload, context) -> context.client().execute(() -> SiftMapClientColors.accept(payload)));
        // Map ids repeat across worlds, so the colours go with the connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SiftMapClientColors.clear());
        BlockEntityRenderers.register(ModBlocks.SIFT_PORTAL_BLOCK_ENTITY, context -> new SiftPortalRenderer());
        EntityRenderers.register(ModEntities.RIFT, RiftRenderer::new);
    }

    private static String version(String mod) {
        return FabricLoader.getInstance().getModContainer(mod).orElseThrow().getMetadata().getVersion().getFriendlyString();
    }
}
