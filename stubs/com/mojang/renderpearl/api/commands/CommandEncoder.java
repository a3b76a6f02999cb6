// Stand-in for the renderer's CommandEncoder: clears textures (keeping the last one cleared) and opens render passes into them.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.OptionalInt;
import java.util.function.Supplier;

public class CommandEncoder {
    public GpuTexture lastCleared;

    public void clearColorTexture(GpuTexture texture, int argb) { texture.clearColor = argb; lastCleared = texture; }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView target, OptionalInt clearColor) {
        clearColor.ifPresent(argb -> target.texture().clearColor = argb);
        RenderPass pass = new RenderPass();
        target.texture().passes.add(pass);
        return pass;
    }
}
