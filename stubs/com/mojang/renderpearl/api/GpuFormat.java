// Stand-in for the renderer's texture formats.
package com.mojang.renderpearl.api;

public enum GpuFormat { RGBA8_UNORM, DEPTH32 }
