// Stand-in for Minecraft's PreparedRenderType: a render type ready to draw with its pipeline; draws are counted.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class PreparedRenderType {
    private final RenderPipeline pipeline;
    private int draws;

    public PreparedRenderType(RenderPipeline pipeline) { this.pipeline = pipeline; }

    public RenderPipeline pipeline() { return pipeline; }
    public int draws() { return draws; }
    public void draw() { draws++; }
}
