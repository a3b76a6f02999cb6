// Stand-in for the renderer's GpuTexture: size, the last clear colour and the passes drawn into it.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.List;

public class GpuTexture implements AutoCloseable {
    public final String label;
    public final GpuFormat format;
    public final int width;
    public final int height;
    public Integer clearColor;
    public final List<RenderPass> passes = new ArrayList<>();
    private boolean closed;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public boolean isClosed() { return closed; }

    /**
     * Closing only sets a flag here; the game's textures also free their GPU memory.
     */
    @Override public void close() { closed = true; }
}
