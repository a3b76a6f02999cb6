// Stand-in for Minecraft's GuiGraphicsExtractor: keeps the rectangles a screen fills and the textures it draws, on a 320 by 240 screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    public final List<int[]> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();

    public record Blit(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, net.minecraft.resources.Identifier texture, int x, int y, int width, int height) {}

    /**
     * Fixed here; in the game both sizes follow the window's scaled size.
     */
    public int guiWidth() { return 320; }
    public int guiHeight() { return 240; }

    public void blit(com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline, net.minecraft.resources.Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(pipeline, texture, x, y, width, height));
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) { fills.add(new int[] {minX, minY, maxX, maxY, color}); }
}
