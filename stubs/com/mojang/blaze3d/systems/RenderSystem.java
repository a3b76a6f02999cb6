// Stand-in for Mojang's RenderSystem: the device, the current projection and the shared quad indices.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    public static final Matrix4f projection = new Matrix4f();

    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }

    /**
     * Makes a new index source on each call, where Minecraft keeps one shared per mode.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) { return new AutoStorageIndexBuffer(mode.primitiveStride, mode.primitiveStride == 4 ? 6 : mode.primitiveStride); }

    /** Index buffer for a run of primitives, each of vertexStride vertices drawn with indexStride indices. */
    public static final class AutoStorageIndexBuffer {
        private final int vertexStride;
        private final int indexStride;

        AutoStorageIndexBuffer(int vertexStride, int indexStride) {
            this.vertexStride = vertexStride;
            this.indexStride = indexStride;
        }

        public GpuBuffer getBuffer(int indexCount) {
            java.nio.ByteBuffer indices = java.nio.ByteBuffer.allocate(indexCount * 4);
            for (int i = 0; i < indexCount; i++) {
                int primitive = i / indexStride, corner = i % indexStride;
                int[] quad = {0, 1, 2, 2, 3, 0};
                indices.putInt(primitive * vertexStride + (indexStride == 6 ? quad[corner] : corner));
            }
            return new GpuBuffer("sequential indices", GpuBuffer.USAGE_INDEX, indices.flip());
        }

        /**
         * Always INT; Minecraft's can report SHORT for small counts.
         */
        public VertexFormat.IndexType type() { return VertexFormat.IndexType.INT; }
    }
}
