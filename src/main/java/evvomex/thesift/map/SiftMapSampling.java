/*
 * Works out a map pixel's packed vanilla id. For extended colors it also stores a shaded, opaque
 * ARGB value per thread, which the next take() returns and clears.
 */
package evvomex.thesift.map;

import evvomex.thesift.block.SiftMapColors;

import net.minecraft.world.level.material.MapColor;

public final class SiftMapSampling {
    // Holds the full ARGB color of the last sampled extended map color until take() is called
    private static final ThreadLocal<int[]> PIXEL = ThreadLocal.withInitial(() -> new int[1]);

    private SiftMapSampling() {
    }

    public static byte sample(MapColor color, MapColor.Brightness brightness) {
        int shaded = 0;
        if (SiftMapColors.isExtended(color)) {
            int shade = brightness.modifier;
            // Each channel is scaled by the brightness modifier: red 200 at modifier 220 gives 200
            // * 220 / 255 = 172.
            int red = ((color.col >> 16) & 0xFF) * shade / 255;
            int green = ((color.col >> 8) & 0xFF) * shade / 255;
            int blue = (color.col & 0xFF) * shade / 255;
            shaded = 0xFF000000 | (red << 16) | (green << 8) | blue;
        }

        PIXEL.get()[0] = shaded;
        return color.getPackedId(brightness);
    }

    public static int take() {
        int[] pixel = PIXEL.get();
        int color = pixel[0];
        pixel[0] = 0;
        return color;
    }
}
