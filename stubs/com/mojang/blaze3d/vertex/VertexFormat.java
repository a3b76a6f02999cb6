// Stand-in for Mojang's VertexFormat: its name and bytes per vertex, the primitive modes and index types.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name, int vertexSize) {
    public enum Mode {
        TRIANGLE_FAN(3), QUADS(4);

        public final int primitiveStride;

        Mode(int primitiveStride) { this.primitiveStride = primitiveStride; }
    }

    public enum IndexType { SHORT, INT }
}
