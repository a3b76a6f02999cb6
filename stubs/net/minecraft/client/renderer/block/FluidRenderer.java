// Stand-in for Minecraft's FluidRenderer: emits a fluid block's top (when no same fluid is above) and its sides facing other fluids, in section-local coordinates, with its handler's sprites.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandler;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class FluidRenderer {
    /**
     * Every vertex gets this full-bright value, where the game's fluid renderer takes light from
     * the world around the block.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public void tesselate(BlockAndTintGetter level, BlockPos pos, Output output, BlockState block, FluidState state) {
        FluidRenderHandler handler = FluidRenderHandlerRegistry.INSTANCE.get(state.getType());
        if (handler == null) return;
        TextureAtlasSprite[] sprites = handler.getFluidSprites(level, pos, state);
        int color = handler.getFluidColor(level, pos, state);
        VertexConsumer buffer = output.getBuilder(ItemBlockRenderTypes.getRenderLayer(state));
        float x = pos.getX() & 15, y = pos.getY() & 15, z = pos.getZ() & 15;
        float top = y + state.getHeight(level, pos);
        if (!state.getType().isSame(level.getFluidState(pos.above()).getType())) {
            TextureAtlasSprite still = sprites[0];
            float[][] corners = {{x, z}, {x, z + 1}, {x + 1, z + 1}, {x + 1, z}};
            for (float[] corner : corners)
                vertex(buffer, corner[0], top, corner[1], color, still.getU(corner[0] - x), still.getV(corner[1] - z), FULL_BRIGHT);
        }
        TextureAtlasSprite flow = sprites[1];
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Sides are skipped only beside the same fluid; the game also skips faces hidden by
            // solid blocks, gives each top corner its own height and draws a bottom face.
            if (state.getType().isSame(level.getFluidState(pos.relative(side)).getType())) continue;
            float x0 = x, z0 = z, x1 = x + 1, z1 = z + 1;
            if (side.getStepX() != 0) x0 = x1 = side.getStepX() > 0 ? x + 1 : x;
            else z0 = z1 = side.getStepZ() > 0 ? z + 1 : z;
            float vTop = flow.getV((1 - (top - y)) * 0.5F), vBottom = flow.getV(0.5F);
            vertex(buffer, x0, top, z0, color, flow.getU(0), vTop, FULL_BRIGHT);
            vertex(buffer, x1, top, z1, color, flow.getU(0.5F), vTop, FULL_BRIGHT);
            vertex(buffer, x1, y, z1, color, flow.getU(0.5F), vBottom, FULL_BRIGHT);
            vertex(buffer, x0, y, z0, color, flow.getU(0), vBottom, FULL_BRIGHT);
        }
    }

    private void vertex(VertexConsumer output, float x, float y, float z, int color, float u, float v, int light) {
        output.addVertex(x, y, z, color, u, v, OverlayTexture.NO_OVERLAY, light, 0.0F, 1.0F, 0.0F);
    }

    public interface Output {
        VertexConsumer getBuilder(ChunkSectionLayer layer);
    }
}
