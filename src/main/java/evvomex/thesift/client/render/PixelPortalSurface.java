/*
 * Builds one block of a pixelated, animated portal surface and its glowing rim, emitting each quad
 * through a QuadSink in block-local coordinates. Work is laid out in a face plane of u, v and
 * depth, and quad maps that plane onto x and z according to the axis. The surface groups blocks
 * into 2x2 systems and recursively splits each system into coloured half-block tiles, using hashes
 * keyed by system and node path. Each tile is then clipped to the current block, so neighbouring
 * blocks agree. Nothing is stored between calls; output depends only on the arguments.
 */
package evvomex.thesift.client.render;

public final class PixelPortalSurface {

    /**
     * Side flags for the rim mask, combinable: LEFT | TOP = 9 draws the left and top strips.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 4;
    public static final int TOP = 8;
    /**
     * color takes red, green, blue, alpha and packs them as ARGB.
     */
    public static final int RIM_CORE_COLOR = color(242, 255, 255, 255);
    /**
     * Every surface tile colour is composited over this layer, which puts a floor of 228 under
     * tile alpha.
     */
    private static final int BACKING = color(38, 192, 197, 228);

    private PixelPortalSurface() {
    }

    /**
     * frontCoordinate is the block's coordinate along the face's u axis and y its height; together
     * they locate the block inside its 2x2 system.
     */
    public static void draw(boolean xAxis, int frontCoordinate, int y, int mask, boolean positiveFront, double time,
                            int renderDensity, QuadSink sink) {
        drawSurface(xAxis, frontCoordinate, y, positiveFront, time, sink);
        drawRim(xAxis, mask, positiveFront, time, sink);
    }

    public static void drawDepthMask(boolean xAxis, QuadSink sink) {
        // One opaque white quad over the whole face on the centre plane, depth 0.5.
        face(sink, xAxis, 0.0F, 0.0F, 1.0F, 1.0F, 0.5F, -1);
    }

    public static void drawSurface(boolean xAxis, int frontCoordinate, int y, boolean positiveFront, double time,
                                   QuadSink sink) {
        // floorDiv keeps negative blocks in whole systems: -1 and -2 both fall in system -1, whose
        // origin is block -2.
        int rootSystem = Math.floorDiv(frontCoordinate, 2);
        int rootColumn = Math.floorDiv(y, 2);
        // The root node is a 4x4 grid of half-block cells with path 1 and generation 0.
        partition(sink, xAxis, positiveFront, time, frontCoordinate, y, rootSystem, rootColumn, 0, 0, 4, 4, 1, 0);
    }

    private static void partition(QuadSink sink, boolean xAxis, boolean positiveFront, double time, int frontCoordinate,
                                  int y, int systemU, int columnV, int x, int z, int width, int depth, int path,
                                  int generation) {
        // Node offset from the current block, in blocks: with frontCoordinate 5 (system 2, origin
        // 4), cell x = 2 gives 4 + 1 - 5 = 0.
        double visibleX = systemU * 2.0 + x * 0.5 - frontCoordinate;
        double visibleZ = columnV * 2.0 + z * 0.5 - y;
        // A node wholly outside the block's unit square is dropped along with its subtree; in that
        // example a 2-cell node at x = 0 ends at 0 and is culled.
        if (visibleX >= 1.0 || visibleZ >= 1.0 || visibleX + width * 0.5 <= 0.0 || visibleZ + depth * 0.5 <= 0.0)
            return;
        // Hashes below are keyed by system and path, never by block, so both blocks sharing a node
        // decide alike. Path doubles per level with the low bit naming the child, so each node
        // gets its own number.
        int localSeed = 1729 + path * 1931;
        // A generation-2 node at least 2x2 cells splits once more with probability about 0.65.
        // Every other node at generation 2 or deeper, and any single cell, becomes a tile.
        boolean subpixel = generation == 2 && width >= 2 && depth >= 2
                && hash(systemU, columnV, localSeed + 7) < 0.65;
        if (generation >= 2 && !subpixel || width <= 1 && depth <= 1) {
            // Noise is sampled at the node centre in blocks divided by 4, so tone drifts smoothly
            // over a four-block lattice.
            double density = field((systemU * 2.0 + (x + width * 0.5) * 0.5) / 4.0,
                    (columnV * 2.0 + (z + depth * 0.5) * 0.5) / 4.0);
            double grain = hash(systemU, columnV, localSeed + 53);
            double tone = density * 0.82 + grain * 0.18;
            int palette = surfaceColor(tone);
            // Loop length (6.5 to 9.5 time units) and the base phase are shared by the whole
            // system; only the path-seeded offset differs per tile.
            double animationLoop = 6.5 + hash(systemU, columnV, 71) * 3.0;
            double phase = (time / animationLoop + hash(systemU, columnV, 97) * 0.25
                    + hash(systemU, columnV, localSeed + 71));
            // Tiles sit between the centre plane and the rim layers at 0.75 or 0.25, on the front
            // side.
            float depthBias = positiveFront ? 0.56F : 0.44F;
            int base = over(fadeColor(palette, phase), BACKING);
            // A tile of two or more cells may carry an accent of 0.25 or 0.5 blocks per side,
            // pinned to its low or high corner, with the rest filled by two base strips.
            if (width * depth >= 2 && hash(systemU, columnV, localSeed + 101) < 0.5) {
                double localWidth = hash(systemU, columnV, localSeed + 113) < 0.5 ? 0.25 : 0.5;
                double localDepth = hash(systemU, columnV, localSeed + 127) < 0.5 ? 0.25 : 0.5;
                double localX = visibleX + (hash(systemU, columnV, localSeed + 131) < 0.5 ? 0.0
                        : width * 0.5 - localWidth);
                double localZ = visibleZ + (hash(systemU, columnV, localSeed + 137) < 0.5 ? 0.0
                        : depth * 0.5 - localDepth);
                int accent = fadeColor(color(196, 255, 246, 100), phase + 0.12);
                tile(sink, xAxis, localX, localZ, localWidth, localDepth, depthBias, over(accent, base));
                // The exact comparison holds because localX is visibleX plus exactly 0.0 in that
                // case; this strip spans the tile's full depth on the far side of the accent.
                if (localX == visibleX) {
                    tile(sink, xAxis, visibleX + localWidth, visibleZ, width * 0.5 - localWidth, depth * 0.5, depthBias, base);
                } else {
                    tile(sink, xAxis, visibleX, visibleZ, width * 0.5 - localWidth, depth * 0.5, depthBias, base);
                }
                // This strip fills the accent's own column. A 2x1-cell tile with a 0.25 x 0.5
                // accent leaves a 0.75 x 0.5 side strip and a zero-depth column strip, which tile
                // drops.
                if (localZ == visibleZ) {
                    tile(sink, xAxis, localX, visibleZ + localDepth, localWidth, depth * 0.5 - localDepth, depthBias, base);
                } else {
                    tile(sink, xAxis, localX, visibleZ, localWidth, depth * 0.5 - localDepth, depthBias, base);
                }
            } else {
                tile(sink, xAxis, visibleX, visibleZ, width * 0.5, depth * 0.5, depthBias, base);
            }
            return;
        }
        // Split the longer side, or a square along a hashed axis; a one-cell side cannot split, so
        // width 1 forces a z split and depth 1 an x split.
        boolean splitX = width > depth || width == depth && hash(systemU, columnV, localSeed) < 0.5;
        if (width == 1)
            splitX = false;
        if (depth == 1)
            splitX = true;
        int size = splitX ? width : depth;
        int split = size / 2;
        // Only the root may cut off-centre: about 22% of systems split a 4-cell side at 1 or 3
        // instead of 2.
        if (generation == 0 && hash(systemU, columnV, localSeed + 11) < 0.22)
            split = hash(systemU, columnV, localSeed + 13) < 0.5 ? 1 : size - 1;
        partition(sink, xAxis, positiveFront, time, frontCoordinate, y, systemU, columnV, x, z,
                splitX ? split : width, splitX ? depth : split, path * 2, generation + 1);
        partition(sink, xAxis, positiveFront, time, frontCoordinate, y, systemU, columnV,
                splitX ? x + split : x, splitX ? z : z + split,
                splitX ? width - split : width, splitX ? depth : depth - split, path * 2 + 1, generation + 1);
    }

    private static void tile(QuadSink sink, boolean xAxis, double x, double z, double width, double depth,
                             float depthBias, int color) {
        // Clips to the block's unit square; an empty result emits nothing.
        float minU = (float) Math.max(0.0, x);
        float minV = (float) Math.max(0.0, z);
        float maxU = (float) Math.min(1.0, x + width);
        float maxV = (float) Math.min(1.0, z + depth);
        if (maxU > minU && maxV > minV)
            face(sink, xAxis, minU, minV, maxU, maxV, depthBias, color);
    }

    /**
     * Source-over compositing of non-premultiplied ARGB, with each channel weighted by its layer's
     * alpha. A source of alpha 0 over BACKING returns alpha 228 and BACKING's colour.
     */
    private static int over(int source, int destination) {
        int sourceAlpha = source >>> 24;
        int destinationAlpha = (destination >>> 24) * (255 - sourceAlpha) / 255;
        int alpha = sourceAlpha + destinationAlpha;
        return color(blendChannel(source, destination, sourceAlpha, destinationAlpha, alpha, 16),
                blendChannel(source, destination, sourceAlpha, destinationAlpha, alpha, 8),
                blendChannel(source, destination, sourceAlpha, destinationAlpha, alpha, 0), alpha);
    }

    private static int blendChannel(int source, int destination, int sourceAlpha,
                                    int destinationAlpha, int alpha, int shift) {
        // Integer division needs alpha above zero; every destination here is BACKING or a colour
        // already composited over it, so alpha is at least 228.
        return ((source >>> shift & 0xff) * sourceAlpha + (destination >>> shift & 0xff) * destinationAlpha) / alpha;
    }

    private static int fadeColor(int color, double phase) {
        // Only the fractional part is kept, so any time value gives a phase in [0, 1).
        phase = phase - Math.floor(phase);
        // Raised cosine: strength 0 at phase 0 and 1 at 0.5; phase 0.25 gives 0.5, turning alpha
        // 216 into 108.
        double strength = 0.5 - 0.5 * Math.cos(phase * Math.PI * 2.0);
        return color & 0x00ffffff | (int) ((color >>> 24) * strength) << 24;
    }

    /**
     * Value noise: hashes at the four lattice corners are blended bilinearly after smoothstep,
     * giving a continuous value in [0, 1].
     */
    private static double field(double x, double y) {
        int tileX = (int) Math.floor(x);
        int tileY = (int) Math.floor(y);
        double localX = x - tileX;
        double localY = y - tileY;
        localX = smooth(localX);
        localY = smooth(localY);
        double top = hash(tileX, tileY, 3181) * (1.0 - localX) + hash(tileX + 1, tileY, 3181) * localX;
        double bottom = hash(tileX, tileY + 1, 3181) * (1.0 - localX) + hash(tileX + 1, tileY + 1, 3181) * localX;
        return top * (1.0 - localY) + bottom * localY;
    }

    public static void drawRim(boolean xAxis, int mask, boolean positiveFront, double time, QuadSink sink) {
        drawRimGlow(xAxis, mask, positiveFront, time, sink);
        drawRimCore(xAxis, mask, positiveFront, sink);
    }

    public static void drawRimCore(boolean xAxis, int mask, boolean positiveFront, QuadSink sink) {
        // Core strips sit 0.0009 beyond the glow plane, farther out than both glow layers at
        // 0.0003 and 0.0006, so no two layers share a plane.
        float depth = positiveFront ? 0.7509F : 0.2491F;
        // Doubling walks the flags 1, 2, 4, 8; after TOP, side becomes 16 and the loop ends.
        for (int side = LEFT; side <= TOP; side <<= 1) {
            if ((mask & side) == 0)
                continue;
            rim(sink, xAxis, side, 0.125F, depth, RIM_CORE_COLOR);
        }
    }

    public static void drawRimGlow(boolean xAxis, int mask, boolean positiveFront, double time, QuadSink sink) {
        float depth = positiveFront ? 0.75F : 0.25F;
        // Pulse swings between 0.88 and 1.0, so halo alpha moves between 62 and 71.
        float pulse = (float) (0.94 + 0.06 * Math.sin(time * 1.35));
        int halo = color(24, 248, 239, (int) (71 * pulse));
        int bloom = color(113, 255, 249, (int) (158 * pulse));
        for (int side = LEFT; side <= TOP; side <<= 1) {
            if ((mask & side) == 0)
                continue;
            rim(sink, xAxis, side, 0.3125F, depth + (positiveFront ? 0.0003F : -0.0003F), halo);
            rim(sink, xAxis, side, 0.1875F, depth + (positiveFront ? 0.0006F : -0.0006F), bloom);
            // Auras lie 0.004 outside the block face, past depth 1 or 0.
            float outerGlowDepth = positiveFront ? 1.004F : -0.004F;
            aura(sink, xAxis, side, 0.18F, outerGlowDepth, color(39, 255, 241, 27));
            aura(sink, xAxis, side, 0.1F, outerGlowDepth + (positiveFront ? 0.0002F : -0.0002F),
                    color(112, 255, 250, 43));
            int depthEdge = color(103, 244, 241, 108);
            // The edge quad spans depths 0.25 to 0.75, the full gap between both possible rim
            // planes.
            side(sink, xAxis, side, depthEdge);
        }
    }

    private static void aura(QuadSink sink, boolean xAxis, int side, float breadth, float depth, int color) {
        // Unlike rim, each aura strip is centred on the edge, from -breadth to +breadth, so half
        // of it falls outside the block.
        switch (side) {
            case LEFT -> face(sink, xAxis, -breadth, 0.0F, breadth, 1.0F, depth, color);
            case RIGHT -> face(sink, xAxis, 1.0F - breadth, 0.0F, 1.0F + breadth, 1.0F, depth, color);
            case BOTTOM -> face(sink, xAxis, 0.0F, -breadth, 1.0F, breadth, depth, color);
            case TOP -> face(sink, xAxis, 0.0F, 1.0F - breadth, 1.0F, 1.0F + breadth, depth, color);
        }
    }

    private static void rim(QuadSink sink, boolean xAxis, int side, float breadth, float depth, int color) {
        // A TOP strip of breadth 0.125 covers v from 0.875 to 1.
        switch (side) {
            case LEFT -> face(sink, xAxis, 0.0F, 0.0F, breadth, 1.0F, depth, color);
            case RIGHT -> face(sink, xAxis, 1.0F - breadth, 0.0F, 1.0F, 1.0F, depth, color);
            case BOTTOM -> face(sink, xAxis, 0.0F, 0.0F, 1.0F, breadth, depth, color);
            case TOP -> face(sink, xAxis, 0.0F, 1.0F - breadth, 1.0F, 1.0F, depth, color);
        }
    }

    private static void side(QuadSink sink, boolean xAxis, int opening, int color) {
        if (opening == LEFT || opening == RIGHT) {
            float u = opening == LEFT ? 0.0F : 1.0F;
            // The sign only picks the winding passed to quad, and it flips with xAxis because
            // swapping the x and z roles mirrors the vertex order.
            float normal = opening == RIGHT ? (xAxis ? 1.0F : -1.0F) : (xAxis ? -1.0F : 1.0F);
            quad(sink, xAxis, normal > 0.0F, u, 0.0F, 0.25F, u, 0.0F, 0.75F, u, 1.0F, 0.75F, u, 1.0F, 0.25F, color);
        } else {
            float v = opening == BOTTOM ? 0.0F : 1.0F;
            float normal = opening == TOP ? (xAxis ? 1.0F : -1.0F) : (xAxis ? -1.0F : 1.0F);
            quad(sink, xAxis, normal > 0.0F, 0.0F, v, 0.25F, 1.0F, v, 0.25F, 1.0F, v, 0.75F, 0.0F, v, 0.75F, color);
        }
    }

    private static void face(QuadSink sink, boolean xAxis, float minU, float minV, float maxU, float maxV,
                             float depth, int color) {
        // Winding flips when exactly one of xAxis and depth >= 0.5 holds: front-half and back-half
        // faces wind oppositely, and the axis swap mirrors both.
        quad(sink, xAxis, xAxis != depth >= 0.5F, minU, minV, depth, maxU, minV, depth, maxU, maxV, depth,
                minU, maxV, depth, color);
    }

    private static void quad(QuadSink sink, boolean xAxis, boolean flipWinding, float u0, float v0, float d0,
                             float u1, float v1, float d1, float u2, float v2, float d2,
                             float u3, float v3, float d3, int color) {
        // Emitting vertices 3, 2, 1, 0 turns the quad around. For an x-axis face u goes to x and
        // depth to z, otherwise they swap; v is always y.
        if (flipWinding) {
            sink.quad(xAxis ? u3 : d3, v3, xAxis ? d3 : u3,
                    xAxis ? u2 : d2, v2, xAxis ? d2 : u2,
                    xAxis ? u1 : d1, v1, xAxis ? d1 : u1,
                    xAxis ? u0 : d0, v0, xAxis ? d0 : u0, color);
        } else {
            sink.quad(xAxis ? u0 : d0, v0, xAxis ? d0 : u0,
                    xAxis ? u1 : d1, v1, xAxis ? d1 : u1,
                    xAxis ? u2 : d2, v2, xAxis ? d2 : u2,
                    xAxis ? u3 : d3, v3, xAxis ? d3 : u3, color);
        }
    }

    /**
     * Bands grow more opaque with tone: 0.5 falls in the third band with alpha 182, and 0.65 or
     * more gives 216.
     */
    public static int surfaceColor(double tone) {
        if (tone < 0.28)
            return color(25, 156, 172, 150);
        if (tone < 0.40)
            return color(40, 205, 204, 170);
        if (tone < 0.53)
            return color(88, 234, 223, 182);
        if (tone < 0.65)
            return color(153, 249, 239, 198);
        return color(216, 255, 251, 212);
    }

    private static double smooth(double value) {
        // Smoothstep 3t^2 - 2t^3 has zero slope at both ends, so noise cells join without creases;
        // t = 0.25 gives 0.15625.
        return value * value * (3.0 - 2.0 * value);
    }

    private static int color(int red, int green, int blue, int alpha) {
        // Alpha goes in the top byte; an argument above 255 would spill into the next channel.
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Multiplications wrap as Java int arithmetic does, and shifts and xors mix the bits. The low
     * 24 bits scale into [0, 1]. Equal inputs always give equal output, which the partition
     * depends on.
     */
    private static double hash(int x, int y, int salt) {
        int value = x * 521288629 ^ y * 1597334677 ^ salt;
        value ^= value >>> 16;
        value *= 0x7feb352d;
        value ^= value >>> 15;
        return (value & 0x00ffffff) / (double) 0x00ffffff;
    }

    @FunctionalInterface
    public interface QuadSink {
        void quad(float u0, float v0, float d0,
                  float u1, float v1, float d1,
                  float u2, float v2, float d2,
                  float u3, float v3, float d3, int color);
    }
}
