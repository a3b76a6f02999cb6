/*
 * Keeps one off-screen RGBA texture sized to the main render target, resizing it when the window
 * changes, and has SiftProceduralSkyRenderer draw the shader sky into it on each prepareTexture
 * call. textureId returns the OpenGL name found through Iris, or 0 before the first lookup
 * succeeds or after close. close frees the buffers so the next prepareTexture creates a new
 * target.
 */
package evvomex.thesift.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.GpuFormat;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4fc;

public final class SiftShaderSkyRenderer {
    private static TextureTarget skyTexture;
    private static int skyTextureId;

    private SiftShaderSkyRenderer() {
    }

    public static void prepareTexture(Matrix4fc view) {
        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        if (skyTexture == null) {
            skyTexture = new TextureTarget("The Sift authored sky", main.width, main.height, GpuFormat.RGBA8_UNORM, null);
        } else if (skyTexture.width != main.width || skyTexture.height != main.height) {
            skyTexture.resize(main.width, main.height);
            skyTextureId = 0;
        }
        // The OpenGL name is looked up lazily and again after every resize.
        if (skyTextureId == 0) skyTextureId = irisTextureId();
        SiftProceduralSkyRenderer.renderShaderSky(view, skyTexture);
    }

    public static int textureId() {
        return skyTextureId;
    }

    private static int irisTextureId() {
        try {
            Class<?> irisTexture = Class.forName("net.irisshaders.iris.mixinterface.GpuTextureInterface");
            // Calls the accessor that Iris adds to the colour texture. A missing class or method
            // gives 0, so the lookup is tried again on the next call.
            return (Integer) irisTexture.getMethod("iris$getGlId").invoke(skyTexture.getColorTexture());
        } catch (ReflectiveOperationException exception) {
            return 0;
        }
    }

    public static void close() {
        if (skyTexture == null) return;
        skyTexture.destroyBuffers();
        skyTexture = null;
        skyTextureId = 0;
    }
}
