/*
 * Renders the pollinator at scale 1 with a 0.3375 shadow and a glowing outline layer. A glowing
 * entity's outline takes its team colour with full alpha. Each pass tilts the Body bone by the
 * entity's pitch, limited to a small range.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;

import evvomex.thesift.entity.PollinatorEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

public final class PollinatorRenderer extends GeoEntityRenderer<PollinatorEntity, EntityRenderState> {
	public PollinatorRenderer(EntityRendererProvider.Context context) {
		super(context, new PollinatorModel());
		withScale(1.0F);
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		shadowRadius = 0.3375F;
	}

	@Override
	public void extractRenderState(PollinatorEntity entity, EntityRenderState renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);

		if (entity.isCurrentlyGlowing()) {
			renderState.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots snapshots) {
		// The pitch is clamped to ±10 degrees, converted to radians and subtracted from the
		// animated rotation, so pitch 30 tilts the body by only 10 degrees (about 0.175 rad).
		float pitch = Mth.clamp(renderPassInfo.getOrDefaultGeckolibData(DataTickets.ENTITY_PITCH, 0.0F), -10.0F, 10.0F);

		snapshots.ifPresent("Body", body -> body.setRotX(body.getRotX() - pitch * Mth.DEG_TO_RAD));
	}
}
