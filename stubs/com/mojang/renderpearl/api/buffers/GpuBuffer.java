// Stand-in for the renderer's GpuBuffer: the bytes it holds and whether it was closed.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;

    public final String label;
    public final int usage;
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, ByteBuffer data) {
        this.label = label;
        this.usage = usage;
        this.data = data;
    }

    public int size() { return data.remaining(); }
    public boolean isClosed() { return closed; }

    @Override public void close() { closed = true; }
}
