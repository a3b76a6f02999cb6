// Stand-in for Minecraft's SubmitNodeCollector: what a renderer submits for drawing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer renderer);

    default SubmitNodeCollector order(int order) { return this; }

    /**
     * Drops the model in this stub; the game's collector queues it for drawing.
     */
    default <S> void submitModel(Model<? super S> model, S state, PoseStack poses, RenderType type, int light, int overlay, int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumbling) {}

    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
