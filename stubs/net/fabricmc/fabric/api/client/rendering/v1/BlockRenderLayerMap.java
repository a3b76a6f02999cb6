// Stand-in for Fabric API's BlockRenderLayerMap: sets the chunk layer fluids are drawn in.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.material.Fluid;

public final class BlockRenderLayerMap {
    private BlockRenderLayerMap() {}

    public static void putFluids(ChunkSectionLayer layer, Fluid... fluids) {
        for (Fluid fluid : fluids) ItemBlockRenderTypes.FLUIDS.put(fluid, layer);
    }
}
