package evvomex.thesift.client;

import evvomex.thesift.TheSiftMod;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.client.entity.RiftRenderer;
import evvomex.thesift.client.loading.SiftClientPortalTransition;
import evvomex.thesift.client.map.SiftMapClientColors;
import evvomex.thesift.client.particle.IchorSoulParticle;
import evvomex.thesift.client.render.IchorCauldronRenderer;
import evvomex.thesift.client.render.SiftPortalRenderer;
import evvomex.thesift.client.update.SiftUpdateNotifier;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.network.MapColorsPayload;
import evvomex.thesift.network.RiftLoadingPayload;
import evvomex.thesift.particle.ModParticles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.SimpleFluidRenderHandler;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.particle.BubbleParticle;
import net.minecraft.client.particle.SpellParticle;
import net.minecraft.client.particle.SplashParticle;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.Identifier;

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
        BlockEntityRenderers.register(ModBlocks.ICHOR_CAULDRON_BLOCK_ENTITY, context -> new IchorCauldronRenderer());
        ParticleFactoryRegistry particles = ParticleFactoryRegistry.getInstance();
        particles.register(ModParticles.ICHOR_SOUL_SURFACE, IchorSoulParticle.SurfaceProvider::new);
        particles.register(ModParticles.ICHOR_SOUL_RISING, IchorSoulParticle.RisingProvider::new);
        particles.register(ModParticles.ICHOR_SOUL_BODY, IchorSoulParticle.BodyProvider::new);
        particles.register(ModParticles.ICHOR_BUBBLE, BubbleParticle.Provider::new);
        particles.register(ModParticles.ICHOR_SPLASH, SplashParticle.Provider::new);
        particles.register(ModParticles.POLLINATOR_DROOL, SpellParticle.Provider::new);
        // Only these two sprites have their UVs rewritten by IchorFluidUvMixin.
        FluidRenderHandlerRegistry.INSTANCE.register(ModFluids.ICHOR, ModFluids.FLOWING_ICHOR, new SimpleFluidRenderHandler(
                Identifier.fromNamespaceAndPath(TheSiftMod.MOD_ID, "block/ichor_still"), Identifier.fromNamespaceAndPath(TheSiftMod.MOD_ID, "block/ichor_flow")));
        BlockRenderLayerMap.putFluids(ChunkSectionLayer.TRANSLUCENT, ModFluids.ICHOR, ModFluids.FLOWING_ICHOR);
    }

    private static String version(String mod) {
        return FabricLoader.getInstance().getModContainer(mod).orElseThrow().getMetadata().getVersion().getFriendlyString();
    }
}
