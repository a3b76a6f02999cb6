// Stand-in for Mojang's BufferBuilder: writes position (transformed) and colour bytes per vertex.
package com.mojang.blaze3d.vertex;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        ByteBuffer vertex = ByteBuffer.allocate(12).putFloat(position.x).putFloat(position.y).putFloat(position.z);
        bytes.writeBytes(vertex.array());
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        bytes.writeBytes(new byte[]{(byte) red, (byte) green, (byte) blue, (byte) alpha});
        return this;
    }

    /**
     * These write nothing for any format; Minecraft's write the value when the format holds that
     * element.
     */
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setOverlay(int overlay) { return this; }
    @Override public VertexConsumer setLight(int light) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

    /** Null when no vertex was added. */
    public MeshData build() {
        // Can run again on the same data; Minecraft's builder stops building after one build.
        if (vertices == 0) return null;
        int indices = mode == VertexFormat.Mode.QUADS ? vertices / 4 * 6 : vertices;
        return new MeshData(ByteBuffer.wrap(bytes.toByteArray()), new MeshData.DrawState(format, vertices, indices, mode));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
