// Stand-in for Minecraft's BlockEntityRenderState: where the block entity is.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    public int lightCoords;

    /**
     * The crumbling overlay is ignored in this stub; the game's render state keeps it as break
     * progress.
     */
    public static void extractBase(BlockEntity entity, BlockEntityRenderState state, ModelFeatureRenderer.CrumblingOverlay overlay) {
        state.blockPos = entity.getBlockPos();
        net.minecraft.world.level.Level level = entity.getLevel();
        state.lightCoords = level == null ? 0xF000F0
                : level.getBrightness(net.minecraft.world.level.LightLayer.SKY, state.blockPos) << 20 | level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, state.blockPos) << 4;
    }
}
