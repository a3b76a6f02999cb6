// Stand-in for Minecraft's RenderTypes: the game's render types this mod draws with.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType beaconBeam(Identifier texture, boolean translucent) { return of("beacon_beam" + (translucent ? "_translucent" : ""), texture); }
    public static RenderType entityTranslucent(Identifier texture) { return of("entity_translucent", texture); }
    /**
     * The outline flag is ignored here; in the game it decides whether the type can draw an entity
     * outline.
     */
    public static RenderType entityCutout(Identifier texture, boolean outline) { return of("entity_cutout", texture); }
    public static RenderType entityCutoutNoCull(Identifier texture) { return of("entity_cutout_no_cull", texture); }
    public static RenderType entityCutoutZOffset(Identifier texture) { return of("entity_cutout_z_offset", texture); }
    public static RenderType entityTranslucentEmissive(Identifier texture) { return of("entity_translucent_emissive", texture); }
    public static RenderType outline(Identifier texture) { return of("outline", texture); }

    /**
     * Builds a new pipeline and type on every call with only a sampler texture, where the game
     * reuses one type per texture with its own shaders and state.
     */
    private static RenderType of(String name, Identifier texture) {
        RenderPipeline pipeline = RenderPipeline.builder(new RenderPipeline.Snippet(name)).withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/" + name)).build();
        return RenderType.create(name, RenderSetup.builder(pipeline).withTexture("Sampler0", texture).createRenderSetup());
    }
}
