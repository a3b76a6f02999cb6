// Stand-in for GeckoLib's GeoEntityRenderer: fills a render state with the entity's data, then submits the model's pass and its layers.
package com.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState> extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T, Void, R>> renderLayers = new ArrayList<>();
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override public GeoModel<T> getGeoModel() { return model; }

    public List<GeoRenderLayer<T, Void, R>> getRenderLayers() { return renderLayers; }

    public float getScaleWidth() { return scaleWidth; }

    public float getScaleHeight() { return scaleHeight; }

    public GeoEntityRenderer<T, R> withScale(float scale) { return withScale(scale, scale); }

    public GeoEntityRenderer<T, R> withScale(float width, float height) {
        scaleWidth = width;
        scaleHeight = height;
        return this;
    }

    public GeoEntityRenderer<T, R> withRenderLayer(GeoRenderLayer<T, Void, R> layer) {
        renderLayers.add(layer);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override public R createRenderState() { return (R) new EntityRenderState(); }

    @SuppressWarnings("unchecked")
    @Override
    public R createRenderState(T entity, float partialTick) {
        R state = entity instanceof LivingEntity ? (R) new LivingEntityRenderState() : createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (entity instanceof LivingEntity living && state instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = calculateYRot(entity, 0.0F, partialTick);
            livingState.yRot = Mth.wrapDegrees(Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot) - livingState.bodyRot);
            livingState.xRot = entity.getXRot();
            livingState.isBaby = living.isBaby();
        }
        addRenderData(entity, null, state, partialTick);
    }

    public void addRenderData(T entity, Void relatedObject, R state, float partialTick) {
        float yaw = state instanceof LivingEntityRenderState livingState ? livingState.yRot : 0.0F;
        state.addGeckolibData(DataTickets.ENTITY_YAW, yaw);
        state.addGeckolibData(DataTickets.ENTITY_PITCH, entity.getXRot());
    }

    protected float calculateYRot(T entity, float yHeadRot, float partialTick) {
        return entity instanceof LivingEntity living ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
    }

    public RenderType getRenderType(R renderState, Identifier texture) { return RenderTypes.entityCutoutNoCull(texture); }

    public void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {}

    @Override
    public void submitRenderTasks(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector, RenderType renderType) {
        // Submits geometry whose callback writes no vertices, so nothing of the model is drawn
        // here, whereas GeckoLib renders the model's bones into the buffer.
        collector.submitCustomGeometry(renderPassInfo.poseStack(), renderType, (pose, buffer) -> {});
    }

    @Override
    public void submit(R state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
        RenderPassInfo<R> pass = new RenderPassInfo<>(state, poses, true);
        // Passes snapshots that hold no bones, so get returns null and ifPresent skips its action
        // for every name; GeckoLib fills them from the baked model.
        adjustModelBonesForRender(pass, new BoneSnapshots());
        submitRenderTasks(pass, collector, getRenderType(state, getTextureLocation(state)));
        for (GeoRenderLayer<T, Void, R> layer : renderLayers) layer.submitRenderTask(pass, collector);
    }
}
