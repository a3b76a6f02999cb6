/*
 * Paints a full-screen loading background. It fills the screen with a solid color, then draws six
 * rows of animated portal-surface cells through PixelPortalSurface, and finally lays a translucent
 * black overlay on top. Each quad the surface emits is reduced to its bounding box and filled as a
 * screen rectangle.
 */
package evvomex.thesift.client.loading;

import evvomex.thesift.client.render.PixelPortalSurface;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class SiftPixelLoadingBackground {
    private SiftPixelLoadingBackground() {
    }

    public static void draw(GuiGraphicsExtractor graphics, int width, int height) {
        graphics.fill(0, 0, width, height, 0xFF26C0C5);

        // Cell size makes six rows fill the screen height, never below 1 pixel; a height of 480
        // gives scale 80, and a width of 854 then gives ceil(10.675) = 11 columns.
        float scale = Math.max(1.0F, height / 6.0F);
        int columns = (int) Math.ceil(width / scale);
        // Wall-clock seconds animate the surface independently of game ticks.
        double seconds = System.nanoTime() / 1_000_000_000.0D;

        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < columns; column++) {
                final int currentColumn = column;
                final int currentRow = row;
                PixelPortalSurface.drawSurface(true, column, 80 + row, true, seconds, (ax, ay, az, bx, by, bz, cx, cy, cz,
                        dx, dy, dz, color) -> {
                    float minX = Math.min(Math.min(ax, bx), Math.min(cx, dx));
                    float maxX = Math.max(Math.max(ax, bx), Math.max(cx, dx));
                    float minY = Math.min(Math.min(ay, by), Math.min(cy, dy));
                    float maxY = Math.max(Math.max(ay, by), Math.max(cy, dy));

                    int left = Math.max(0, Math.round((currentColumn + minX) * scale));
                    int right = Math.min(width, Math.round((currentColumn + maxX) * scale));
                    // Y is flipped so row 0 sits at the bottom edge; quad coordinates are offsets
                    // within the cell, scaled to pixels.
                    int top = Math.max(0, Math.round(height - (currentRow + maxY) * scale));
                    int bottom = Math.min(height, Math.round(height - (currentRow + minY) * scale));
                    // Rectangles are clipped to the screen, and any that end up empty are skipped.
                    if (right > left && bottom > top) graphics.fill(left, top, right, bottom, color);
                });
            }
        }
        // Alpha 0x65 darkens everything drawn beneath.
        graphics.fill(0, 0, width, height, 0x65000000);
    }
}
