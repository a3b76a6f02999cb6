// Stand-in for Minecraft's order-independent transparency pipelines of a render setup: one per pass.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public record OitPipelines(RenderPipeline accumulate, RenderPipeline reveal) {}
