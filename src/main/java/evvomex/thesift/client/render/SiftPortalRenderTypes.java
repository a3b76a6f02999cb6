/*
 * Builds the portal's render types once, as static constants over one white texture. Without a
 * shader pack the portal uses two beacon-beam types, one translucent and one not, plus a
 * depth-only type on its own pipeline. With a shader pack, surface and core return entity
 * translucent and entity cutout types in their place.
 */
package evvomex.thesift.client.render;

import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Optional;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Render types for the portal. With a shader pack the surface and core switch to
 * entity render types; the depth mask type writes depth only, no colour.
 */
public final class SiftPortalRenderTypes {
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("the_sift", "textures/misc/portal_white.png");
    public static final RenderType SURFACE = RenderTypes.beaconBeam(WHITE, true);
    /**
     * RIM is the same instance as SURFACE, so the rim glow and the surface share one render type.
     */
    public static final RenderType RIM = SURFACE;
    public static final RenderType CORE = RenderTypes.beaconBeam(WHITE, false);
    private static final RenderType SHADER_SURFACE = RenderTypes.entityTranslucent(WHITE);
    private static final RenderType SHADER_CORE = RenderTypes.entityCutout(WHITE, false);

    public static RenderType surface(boolean shaderPack) { return shaderPack ? SHADER_SURFACE : SURFACE; }
    public static RenderType core(boolean shaderPack) { return shaderPack ? SHADER_CORE : CORE; }

    /**
     * The colour target state with a trailing 0 and the depth state with true give the depth-only
     * behaviour. Culling is turned off so the mask writes depth whichever side the camera is on.
     */
    private static final RenderPipeline DEPTH_PIPELINE = RenderPipeline.builder(RenderPipelines.BEACON_BEAM_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("the_sift", "pipeline/portal_depth_mask"))
            .withColorTargetState(new ColorTargetState(Optional.empty(), ColorTargetState.DEFAULT.format(), 0))
            .withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), true))
            .withCull(false)
            .build();

    /**
     * The white texture is still bound as Sampler0 even though this type writes no colour.
     */
    public static final RenderType DEPTH = RenderType.create(
            "the_sift_portal_depth",
            RenderSetup.builder(DEPTH_PIPELINE)
                    .withTexture("Sampler0", WHITE)
                    .createRenderSetup());

    private SiftPortalRenderTypes() {
    }
}
