// Stand-in for Minecraft's GameRenderer: the main render target and camera.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;

import net.minecraft.client.Camera;

public class GameRenderer {
    /**
     * A fixed 854 by 480 size here, whereas the game's main render target follows the window size.
     */
    private final RenderTarget mainRenderTarget = new TextureTarget("Main", 854, 480, GpuFormat.RGBA8_UNORM, GpuFormat.DEPTH32);
    private final Camera mainCamera = new Camera();

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
    public Camera mainCamera() { return mainCamera; }
}
