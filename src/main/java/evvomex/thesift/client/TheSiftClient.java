/*
 * Fabric client entry point: onInitializeClient runs once and wires the mod's client side into the
 * game. Per-tick work goes to the update notifier and the portal transition. Two payload receivers
 * hand their data to the client executor, and map colours are cleared on disconnect. It then
 * registers renderers for block entities, entities and boats, the cap armour renderer, particle
 * providers, and ichor fluid rendering. Last comes a frame-start hook for a shader pack's sky. The
 * only field is the cap texture id; the notifier lives on only through its tick listener.
 */
package evvomex.thesift.client;

import evvomex.thesift.TheSiftMod;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.client.armor.SifterCapRenderer;
import evvomex.thesift.client.compat.SiftShaderpackSky;
import evvomex.thesift.client.entity.BlubRenderer;
import evvomex.thesift.client.entity.DarkSnifferRenderer;
import evvomex.thesift.client.entity.EchoGolemRenderer;
import evvomex.thesift.client.entity.MonarchProjectileRenderer;
import evvomex.thesift.client.entity.MonarchRenderer;
import evvomex.thesift.client.entity.NesterRenderer;
import evvomex.thesift.client.entity.NuzzleRenderer;
import evvomex.thesift.client.entity.PollinatorProjectileRenderer;
import evvomex.thesift.client.entity.PollinatorRenderer;
import evvomex.thesift.client.entity.RiftRenderer;
import evvomex.thesift.client.entity.ScavengerProjectileRenderer;
import evvomex.thesift.client.entity.ScavengerRenderer;
import evvomex.thesift.client.entity.SeedlingRenderer;
import evvomex.thesift.client.entity.SingerRenderer;
import evvomex.thesift.client.entity.SlabberRenderer;
import evvomex.thesift.client.entity.StalkerRenderer;
import evvomex.thesift.client.loading.SiftClientPortalTransition;
import evvomex.thesift.client.map.SiftMapClientColors;
import evvomex.thesift.client.particle.IchorSoulParticle;
import evvomex.thesift.client.render.IchorCauldronRenderer;
import evvomex.thesift.client.render.SiftShaderSkyRenderer;
import evvomex.thesift.client.render.SiftPortalRenderer;
import evvomex.thesift.client.update.SiftUpdateNotifier;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.item.ModItems;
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
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.model.BoatModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.particle.BubbleParticle;
import net.minecraft.client.particle.SpellParticle;
import net.minecraft.client.particle.SplashParticle;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.AbstractBoat;

public final class TheSiftClient implements ClientModInitializer {
    /**
     * The full texture path under this mod's namespace, passed straight to the cap's render type.
     */
    private static final Identifier SIFTER_CAP_TEXTURE = Identifier.fromNamespaceAndPath(TheSiftMod.MOD_ID, "textures/entity/equipment/humanoid/sifter_cap.png");

    @Override
    public void onInitializeClient() {
        // Each version comes from the loaded mod's metadata; a missing mod container makes startup
        // fail in version().
        SiftUpdateNotifier updates = new SiftUpdateNotifier(version("minecraft"), "fabric", version(TheSiftMod.MOD_ID));
        // This listener holds the only reference to the notifier, so it is ticked at the end of
        // every client tick for the whole session.
        ClientTickEvents.END_CLIENT_TICK.register(updates::tick);
        // The portal transition is ticked at the end of each client tick, separately from the
        // payload handling below.
        ClientTickEvents.END_CLIENT_TICK.register(client -> SiftClientPortalTransition.tick());
        // The payload is queued on the client's executor rather than handled inside the receiver
        // callback, so the transition state is only touched through client tasks.
        ClientPlayNetworking.registerGlobalReceiver(RiftLoadingPayload.TYPE,
                (payload, context) -> context.client().execute(() -> SiftClientPortalTransition.handle(payload)));
        // Map colours arrive the same way and are dropped again on disconnect.
        ClientPlayNetworking.registerGlobalReceiver(MapColorsPayload.TYPE,
                (payload, context) -> context.client().execute(() -> SiftMapClientColors.accept(payload)));
        // Map ids repeat across worlds, so the colours go with the connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> SiftMapClientColors.clear());
        // The renderer factory ignores the context, so each creation yields a fresh
        // SiftPortalRenderer with no arguments.
        BlockEntityRenderers.register(ModBlocks.SIFT_PORTAL_BLOCK_ENTITY, context -> new SiftPortalRenderer());
        EntityRenderers.register(ModEntities.RIFT, RiftRenderer::new);
        // MONARCH and MONARCH_ECHO share one renderer class; the flag is false for the Monarch and
        // true for its echo.
        EntityRenderers.register(ModEntities.MONARCH, context -> new MonarchRenderer(context, false));
        EntityRenderers.register(ModEntities.MONARCH_ECHO, context -> new MonarchRenderer(context, true));
        // The explosion projectile passes false and the summon projectile passes true to the same
        // renderer class.
        EntityRenderers.register(ModEntities.MONARCH_EXPLOSION_PROJECTILE, context -> new MonarchProjectileRenderer(context, false));
        EntityRenderers.register(ModEntities.MONARCH_SUMMON_PROJECTILE, context -> new MonarchProjectileRenderer(context, true));
        EntityRenderers.register(ModEntities.NESTER, NesterRenderer::new);
        EntityRenderers.register(ModEntities.NUZZLE, NuzzleRenderer::new);
        EntityRenderers.register(ModEntities.POLLINATOR, PollinatorRenderer::new);
        EntityRenderers.register(ModEntities.POLLINATOR_PROJECTILE, PollinatorProjectileRenderer::new);
        EntityRenderers.register(ModEntities.SCAVENGER, ScavengerRenderer::new);
        EntityRenderers.register(ModEntities.SCAVENGER_PROJECTILE, ScavengerProjectileRenderer::new);
        EntityRenderers.register(ModEntities.SLABBER, SlabberRenderer::new);
        EntityRenderers.register(ModEntities.STALKER, StalkerRenderer::new);
        EntityRenderers.register(ModEntities.SEEDLING, SeedlingRenderer::new);
        EntityRenderers.register(ModEntities.ECHO_GOLEM, EchoGolemRenderer::new);
        EntityRenderers.register(ModEntities.BLUB, BlubRenderer::new);
        EntityRenderers.register(ModEntities.SINGER, SingerRenderer::new);
        EntityRenderers.register(ModEntities.DARK_SNIFFER, DarkSnifferRenderer::new);
        // The ichor snowball uses the vanilla thrown-item renderer rather than a model of its own.
        EntityRenderers.register(ModEntities.ICHOR_SNOWBALL, ThrownItemRenderer::new);
        // Each wooden boat pairs its entity type with a model-layer path in this mod's namespace;
        // the flag chooses chest-boat or plain geometry.
        boat(ModEntities.OVERGROWN_WILLOW_BOAT, "boat/overgrown_willow", false);
        boat(ModEntities.OVERGROWN_WILLOW_CHEST_BOAT, "chest_boat/overgrown_willow", true);
        boat(ModEntities.ASH_WILLOW_BOAT, "boat/ash_willow", false);
        boat(ModEntities.ASH_WILLOW_CHEST_BOAT, "chest_boat/ash_willow", true);
        // Used only for SIFTER_CAP. A new SifterCapRenderer is built on every draw from the model
        // passed in, posed from the render state, then submitted.
        ArmorRenderer.register(context -> (poses, collector, stack, state, slot, light, model) -> {
            SifterCapRenderer cap = new SifterCapRenderer(model);
            cap.setupAnim(state);
            // The entity's outline colour is passed through, so a glowing wearer's outline also
            // covers the cap.
            collector.submitModel(cap, state, poses, cap.renderType(SIFTER_CAP_TEXTURE), light, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        }, ModItems.SIFTER_CAP);
        BlockEntityRenderers.register(ModBlocks.ICHOR_CAULDRON_BLOCK_ENTITY, context -> new IchorCauldronRenderer());
        // The three ichor soul particles have their own providers. Bubble, splash and drool reuse
        // vanilla providers under this mod's particle types.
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
        // Both still and flowing ichor go in the translucent layer, so the fluid is drawn blended
        // rather than opaque.
        BlockRenderLayerMap.putFluids(ChunkSectionLayer.TRANSLUCENT, ModFluids.ICHOR, ModFluids.FLOWING_ICHOR);
        // Before any render pass opens, an adapted pack's authored sky is drawn for the frame's view.
        WorldRenderEvents.START.register(context -> {
            if (SiftShaderpackSky.beginFrame()) SiftShaderSkyRenderer.prepareTexture(context.positionMatrix());
        });
    }

    /**
     * Registers both the model layer and the renderer, so adding a boat type needs just one call
     * here.
     */
    private static void boat(EntityType<? extends AbstractBoat> type, String path, boolean chest) {
        // The layer is named "main" under this mod's namespace; for example, "boat/ash_willow"
        // gives layer main of the_sift:boat/ash_willow.
        ModelLayerLocation layer = new ModelLayerLocation(Identifier.fromNamespaceAndPath(TheSiftMod.MOD_ID, path), "main");
        // The mesh factory is registered before the renderer, and the renderer lambda only runs
        // when renderers are created, so the layer is available by then.
        EntityModelLayerRegistry.registerModelLayer(layer, chest ? BoatModel::createChestBoatModel : BoatModel::createBoatModel);
        EntityRenderers.register(type, context -> new BoatRenderer(context, layer));
    }

    private static String version(String mod) {
        // Returns the loaded mod's human-readable version string; orElseThrow throws if no mod has
        // that id.
        return FabricLoader.getInstance().getModContainer(mod).orElseThrow().getMetadata().getVersion().getFriendlyString();
    }
}
