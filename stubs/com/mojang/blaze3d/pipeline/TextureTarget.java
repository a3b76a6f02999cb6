// Stand-in for Mojang's TextureTarget: a render target made at a given size.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat format, GpuFormat depthFormat) {
        super(label, format);
        resize(width, height);
    }
}
