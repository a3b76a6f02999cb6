// Stand-in for Minecraft's EntityRenderer: extracts a render state and submits nothing of its own.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract S createRenderState();

    public S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        // The current position is used as is, not interpolated by partialTick as the game's
        // renderer does.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.isInvisible = entity.isInvisible();
        state.outlineColor = entity.isCurrentlyGlowing() ? entity.getTeamColor() : 0;
        state.shadowRadius = getShadowRadius(state);
    }

    protected float getShadowRadius(S state) { return shadowRadius; }

    /**
     * Submits nothing in this stub; the game's renderer submits things such as name tags and
     * leashes here.
     */
    public void submit(S state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {}
}
