// Stand-in for Fabric API's FluidRenderHandler: a fluid's sprites (still, flowing) and tint.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FluidState;

public interface FluidRenderHandler {
    TextureAtlasSprite[] getFluidSprites(BlockAndTintGetter view, BlockPos pos, FluidState state);

    default int getFluidColor(BlockAndTintGetter view, BlockPos pos, FluidState state) { return -1; }
}
