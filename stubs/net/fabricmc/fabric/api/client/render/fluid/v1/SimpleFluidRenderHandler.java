// Stand-in for Fabric API's SimpleFluidRenderHandler: the still and flowing sprites, looked up in the block atlas.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;

public class SimpleFluidRenderHandler implements FluidRenderHandler {
    protected final Identifier stillTexture;
    protected final Identifier flowingTexture;

    public SimpleFluidRenderHandler(Identifier stillTexture, Identifier flowingTexture) {
        this.stillTexture = stillTexture;
        this.flowingTexture = flowingTexture;
    }

    @Override
    public TextureAtlasSprite[] getFluidSprites(BlockAndTintGetter view, BlockPos pos, FluidState state) {
        // Looks both sprites up on every call and returns two entries, while Fabric API caches
        // them on texture reload and adds a third, overlay slot.
        return new TextureAtlasSprite[] {sprite(stillTexture), sprite(flowingTexture)};
    }

    private static TextureAtlasSprite sprite(Identifier texture) {
        return Minecraft.getInstance().getAtlasManager().get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, texture));
    }
}
