// Stand-in for the renderer's depth and stencil state.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(String depthTest, boolean writeDepth) {
    public static final DepthStencilState DEFAULT = new DepthStencilState("less_equal", true);
}
