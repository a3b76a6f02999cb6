// Stand-in for Minecraft's RenderPipelines: the snippets this mod builds on.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet BEACON_BEAM_SNIPPET = new RenderPipeline.Snippet("beacon_beam");
    public static final RenderPipeline CROSSHAIR = RenderPipeline.builder(new RenderPipeline.Snippet("gui")).withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/crosshair")).build();

    private RenderPipelines() {}
}
