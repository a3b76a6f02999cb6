// Stand-in for the renderer's GpuDevice: makes buffers, textures and command encoders.
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) { return new GpuBuffer(label.get(), usage, data); }

    public GpuTexture createTexture(String label, GpuFormat format, int width, int height) { return new GpuTexture(label, format, width, height); }

    public CommandEncoder createCommandEncoder() { return encoder; }
}
