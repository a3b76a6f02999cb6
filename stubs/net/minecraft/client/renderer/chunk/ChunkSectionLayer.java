// Stand-in for Minecraft's ChunkSectionLayer: the layers a chunk section's geometry is sorted into.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer { SOLID, CUTOUT, TRANSLUCENT }
