// Stand-in for Minecraft's ItemBlockRenderTypes: the chunk layer of each fluid; solid unless set.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class ItemBlockRenderTypes {
    public static final Map<Fluid, ChunkSectionLayer> FLUIDS = new HashMap<>();

    private ItemBlockRenderTypes() {}

    public static ChunkSectionLayer getRenderLayer(FluidState state) { return FLUIDS.getOrDefault(state.getType(), ChunkSectionLayer.SOLID); }
}
