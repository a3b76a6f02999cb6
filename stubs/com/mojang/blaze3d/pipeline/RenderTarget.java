// Stand-in for Mojang's RenderTarget: a sized colour texture that can be resized and freed.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class RenderTarget {
    public final String label;
    public int width;
    public int height;
    private final GpuFormat format;
    private GpuTexture colorTexture;
    private GpuTextureView colorTextureView;

    protected RenderTarget(String label, GpuFormat format) {
        this.label = label;
        this.format = format;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        // Makes only a colour texture; Minecraft's also makes a depth texture when the target uses
        // depth.
        colorTexture = RenderSystem.getDevice().createTexture(label, format, width, height);
        colorTextureView = new GpuTextureView(colorTexture);
    }

    public void destroyBuffers() {
        if (colorTexture != null) colorTexture.close();
        colorTexture = null;
        colorTextureView = null;
    }

    public GpuTexture getColorTexture() { return colorTexture; }
    public GpuTextureView getColorTextureView() { return colorTextureView; }
}
