// Stand-in for Mojang's NativeImage: an ARGB pixel array.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    /**
     * Unchecked: x past width wraps rows; Minecraft's throws.
     */
    public void setPixel(int x, int y, int color) { pixels[x + y * width] = color; }
    public int getPixel(int x, int y) { return pixels[x + y * width]; }
}
