// Stand-in for the renderer's RenderPass: records each draw with its pipeline, counts and the projection then current.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class RenderPass implements AutoCloseable {
    public final List<Draw> draws = new ArrayList<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertexBuffer;
    private GpuBuffer indexBuffer;
    private boolean closed;

    public void setPipeline(RenderPipeline pipeline) { this.pipeline = pipeline; }
    public void setVertexBuffer(int slot, GpuBuffer buffer) { vertexBuffer = buffer; }
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) { indexBuffer = buffer; }

    public void draw(int firstVertex, int vertexCount) {
        draws.add(new Draw(pipeline, vertexBuffer, vertexCount, 0, new Matrix4f(RenderSystem.projection)));
    }

    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        if (indexBuffer == null) throw new IllegalStateException("no index buffer");
        int lowest = Integer.MAX_VALUE, highest = -1;
        for (int i = firstIndex; i < firstIndex + indexCount; i++) {
            lowest = Math.min(lowest, indexBuffer.data.getInt(i * 4));
            highest = Math.max(highest, indexBuffer.data.getInt(i * 4));
        }
        int vertices = highest < 0 ? 0 : highest - lowest + 1;
        draws.add(new Draw(pipeline, vertexBuffer, vertices, indexCount, new Matrix4f(RenderSystem.projection)));
    }

    public boolean isClosed() { return closed; }

    @Override public void close() { closed = true; }

    public record Draw(RenderPipeline pipeline, GpuBuffer vertices, int vertexCount, int indexCount, Matrix4f projection) {}
}
