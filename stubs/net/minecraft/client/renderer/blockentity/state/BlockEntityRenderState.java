// Stand-in for Minecraft's BlockEntityRenderState: where the block entity is.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;

public class BlockEntityRenderState {
    public BlockPos blockPos;

    public static void extractBase(BlockEntity entity, BlockEntityRenderState state, ModelFeatureRenderer.CrumblingOverlay overlay) {
        state.blockPos = entity.getBlockPos();
    }
}
