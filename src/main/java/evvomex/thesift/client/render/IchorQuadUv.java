/*
 * Computes texture coordinates for the corners of a fluid quad so the texture tiles over a
 * 16-block world cycle instead of restarting in each block. Callers first store all four corners
 * through blockVertex or sectionVertex, then ask for u and v by index; both lookups read the whole
 * corner set. Quads wide in both x and z are mapped from x and z. Narrower ones run u along their
 * horizontal extent and v down the world height.
 */
package evvomex.thesift.client.render;

public final class IchorQuadUv {
    private final int blockX;
    private final int blockY;
    private final int blockZ;
    private final float baseU;
    private final float baseV;
    private final float[] x = new float[4];
    private final float[] y = new float[4];
    private final float[] z = new float[4];

    public IchorQuadUv(int blockX, int blockY, int blockZ) {
        this.blockX = blockX;
        this.blockY = blockY;
        this.blockZ = blockZ;
        // Block x = -3 gives floorMod 13, so baseU = 13/16.
        this.baseU = Math.floorMod(blockX, 16) / 16.0F;
        this.baseV = Math.floorMod(blockZ, 16) / 16.0F;
    }

    public void sectionVertex(int index, float sectionX, float y, float sectionZ) {
        blockVertex(index, blockLocal(sectionX, blockX), blockLocal(y, blockY), blockLocal(sectionZ, blockZ));
    }

    /**
     * Wraps to the nearest copy of the block: section 0.2 in block 15 gives 0.2 - 15 = -14.8,
     * which rounds to -1 cycles and becomes 1.2.
     */
    public static float blockLocal(float sectionLocal, int blockCoordinate) {
        float local = sectionLocal - (blockCoordinate & 15);
        return local - 16.0F * Math.round(local / 16.0F);
    }

    public void blockVertex(int index, float x, float y, float z) {
        // Near-edge x and z snap to exactly 0 or 1, so float error cannot move the spans test or
        // the rounded seam phase; y stays raw and is snapped only in v.
        this.x[index] = snap(x);
        this.y[index] = y;
        this.z[index] = snap(z);
    }

    public float u(int index) {
        // For corners from 0.125 to 0.875, u = baseU + x/16, so neighbouring blocks continue each
        // other's strip of the texture.
        if (spans(x) && spans(z))
            return baseU + x[index] / 16.0F;
        float minX = min(x);
        float minZ = min(z);
        // The phase combines the block position with the quad's nearest corner, and u then counts
        // distance travelled along x and z from that corner.
        int seamPhase = blockX + blockZ + Math.round(minX + minZ);
        return (Math.floorMod(seamPhase, 16) + x[index] - minX + z[index] - minZ) / 16.0F;
    }

    public float v(int index) {
        if (spans(x) && spans(z))
            return baseV + z[index] / 16.0F;
        int blockTop = blockY + 1;
        // For blockY 0, blockTop 1 gives floorMod 15, so y = 1 maps to 15/16 and y = 0 to 1; v
        // grows as height falls.
        return (Math.floorMod(-blockTop, 16) + 1 - snap(y[index])) / 16.0F;
    }

    private static float min(float[] values) {
        float result = values[0];
        for (int i = 1; i < 4; i++)
            result = Math.min(result, values[i]);
        return result;
    }

    private static boolean spans(float[] values) {
        float min = values[0], max = values[0];
        for (int i = 1; i < 4; i++) {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
        }
        // An extent over half a block counts as spanning.
        return max - min > 0.5F;
    }

    private static float snap(float value) {
        return value < 0.01F ? 0.0F : value > 0.99F ? 1.0F : value;
    }
}
