/*
 * Renders the Nester at double scale with a glowing outline layer, and with a team-coloured
 * outline while it glows. addRenderData stores whether the Nester is acting and its head yaw
 * relative to the body as GeckoLib data. adjustModelBonesForRender reads those values back to turn
 * the LowerHead bone, so both methods must use the same tickets.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import evvomex.thesift.entity.NesterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public final class NesterRenderer extends GeoEntityRenderer<NesterEntity, EntityRenderState> {
    private static final DataTicket<Boolean> ACTION = DataTicket.create("the_sift_nester_action", Boolean.class);
    private static final DataTicket<Float> HEAD_YAW = DataTicket.create("the_sift_nester_head_yaw", Float.class);

    public NesterRenderer(EntityRendererProvider.Context context) {
        super(context, new NesterModel());
        withScale(2.0F);
        withRenderLayer(new SiftGlowingOutlineLayer<>(this));
        shadowRadius = 0.475F;
    }

    @Override
    public void extractRenderState(NesterEntity nester, EntityRenderState renderState, float partialTick) {
        super.extractRenderState(nester, renderState, partialTick);
        // ARGB.opaque forces full alpha onto the team colour so the outline is not drawn
        // transparent.
        if (nester.isCurrentlyGlowing()) renderState.outlineColor = ARGB.opaque(nester.getTeamColor());
    }

    @Override
    public void addRenderData(NesterEntity nester, Void relatedObject, EntityRenderState renderState, float partialTick) {
        super.addRenderData(nester, relatedObject, renderState, partialTick);
        GeoRenderState geoState = renderState;
        geoState.addGeckolibData(ACTION, nester.isPerformingAction());
        float headYaw = Mth.rotLerp(partialTick, nester.yHeadRotO, nester.yHeadRot);
        float bodyYaw = calculateYRot(nester, 0.0F, partialTick);
        // Both yaws are interpolated by partialTick, and their difference is wrapped into
        // -180..180 and negated. For example, head 100 and body 350 give -250, which wraps to 110
        // and is stored as -110.
        geoState.addGeckolibData(HEAD_YAW, -Mth.wrapDegrees(headYaw - bodyYaw));
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
        boolean action = renderPassInfo.getOrDefaultGeckolibData(ACTION, false);
        float headYaw = renderPassInfo.getOrDefaultGeckolibData(HEAD_YAW, 0.0F);
        // While acting, pitch is dropped and yaw is clamped to ±15 degrees, so -110 becomes -15;
        // otherwise the full relative yaw and the entity pitch apply.
        float pitch = action ? 0.0F : renderPassInfo.getOrDefaultGeckolibData(DataTickets.ENTITY_PITCH, 0.0F);
        float yaw = action ? Mth.clamp(headYaw, -15.0F, 15.0F) : headYaw;
        snapshots.ifPresent("LowerHead", head -> {
            head.setRotX(head.getRotX() - pitch * Mth.DEG_TO_RAD);
            head.setRotY(head.getRotY() + yaw * Mth.DEG_TO_RAD);
        });
    }
}
