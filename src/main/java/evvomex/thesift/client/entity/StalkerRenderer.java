/*
 * Renders the stalker entity through GeckoLib at double scale with an added glowing outline layer.
 * While the entity glows, its team color becomes the render state's outline color. Each frame the
 * model's Head bone is turned by the entity's yaw and pitch, each held to a fixed range.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;

import evvomex.thesift.entity.StalkerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public final class StalkerRenderer extends GeoEntityRenderer<StalkerEntity, EntityRenderState> {
    public StalkerRenderer(EntityRendererProvider.Context context) {
        super(context, new StalkerModel());
        withScale(2.0F);
        withRenderLayer(new SiftGlowingOutlineLayer<>(this));
        this.shadowRadius = 0.8F;
    }

    @Override
    public void extractRenderState(StalkerEntity entity, EntityRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (entity.isCurrentlyGlowing()) {
            // ARGB.opaque forces full alpha, so the team color is never drawn as an invisible
            // outline.
            state.outlineColor = ARGB.opaque(entity.getTeamColor());
        }
    }

    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
        float yaw = renderPassInfo.getOrDefaultGeckolibData(DataTickets.ENTITY_YAW, 0.0F);
        float pitch = renderPassInfo.getOrDefaultGeckolibData(DataTickets.ENTITY_PITCH, 0.0F);

        // A model without a Head bone is left untouched; missing yaw or pitch data defaults to 0,
        // which keeps the animated rotation.
        snapshots.ifPresent("Head", head -> {
            // Pitch is clamped to ±25 degrees and subtracted, yaw to ±40 degrees and added, both
            // converted to radians; a yaw of 60 turns the head only 40 degrees.
            head.setRotX(head.getRotX() - Mth.clamp(pitch, -25.0F, 25.0F) * Mth.DEG_TO_RAD);
            head.setRotY(head.getRotY() + Mth.clamp(yaw, -40.0F, 40.0F) * Mth.DEG_TO_RAD);
        });
    }
}
