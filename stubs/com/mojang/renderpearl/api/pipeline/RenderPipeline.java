// Stand-in for the renderer's RenderPipeline: its settings, built from a snippet.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, ColorTargetState colorTargetState, DepthStencilState depthStencilState, boolean cull, java.util.Set<String> shaderDefines) {
    /**
     * The snippet is ignored here; the game's builder starts from the settings of the snippets it
     * is given.
     */
    public static Builder builder(Snippet snippet) { return new Builder(); }

    public record Snippet(String name) {}

    public static final class Builder {
        private Identifier location;
        private ColorTargetState color = ColorTargetState.DEFAULT;
        private DepthStencilState depth = DepthStencilState.DEFAULT;
        private boolean cull = true;
        private final java.util.Set<String> defines = new java.util.LinkedHashSet<>();

        public Builder withLocation(Identifier location) { this.location = location; return this; }
        public Builder withColorTargetState(ColorTargetState state) { color = state; return this; }
        public Builder withDepthStencilState(DepthStencilState state) { depth = state; return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }
        public Builder withShaderDefine(String define) { defines.add(define); return this; }
        public RenderPipeline build() { return new RenderPipeline(location, color, depth, cull, java.util.Set.copyOf(defines)); }
    }
}
