// Stand-in for Minecraft's RenderPipelines: the snippets this mod builds on.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.rendertype.OitPipelines;
import net.minecraft.resources.Identifier;

/**
 * Each pipeline here carries only a snippet name, a location and a few settings, not the shaders
 * and vertex formats the game's pipelines define.
 */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet BEACON_BEAM_SNIPPET = new RenderPipeline.Snippet("beacon_beam");
    public static final RenderPipeline CROSSHAIR = RenderPipeline.builder(new RenderPipeline.Snippet("gui")).withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/crosshair")).build();

    public static final RenderPipeline SUNRISE_SUNSET = RenderPipeline.builder(new RenderPipeline.Snippet("position_color"))
            .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/sunrise_sunset"))
            .withColorTargetState(new ColorTargetState(java.util.Optional.of("translucent"), "rgba8", 15))
            .build();

    public static final RenderPipeline.Snippet ENTITY_SNIPPET = new RenderPipeline.Snippet("entity");
    public static final OitPipelines ENTITY_TRANSLUCENT_OIT = new OitPipelines(entityOit("accumulate"), entityOit("reveal"));

    private RenderPipelines() {}

    private static RenderPipeline entityOit(String pass) {
        return RenderPipeline.builder(ENTITY_SNIPPET).withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/entity_translucent_oit_" + pass)).withCull(false).build();
    }
}
