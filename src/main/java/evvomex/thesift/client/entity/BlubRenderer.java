/*
 * Draws the Blub through GeckoLib with BlubModel, adding the shared glowing outline layer. In each
 * frame, extractRenderState gives a glowing Blub an opaque outline colour. addRenderData stores
 * the entity's variant under VARIANT, and BlubModel reads it back to choose the texture.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;

import evvomex.thesift.entity.BlubEntity;
import evvomex.thesift.entity.BlubVariant;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;

public final class BlubRenderer extends GeoEntityRenderer<BlubEntity, EntityRenderState> {
	/**
	 * Package-visible so BlubModel can pick the variant's texture.
	 */
	static final DataTicket<BlubVariant> VARIANT = DataTicket.create("the_sift_blub_variant", BlubVariant.class);

	public BlubRenderer(EntityRendererProvider.Context context) {
		super(context, new BlubModel());
		// The outline layer is the only extra layer; without it, the glow colour set below would
		// not be drawn by this renderer.
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		// Shadow radius in blocks.
		shadowRadius = 0.3F;
	}

	@Override
	public void extractRenderState(BlubEntity entity, EntityRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);

		if (entity.isCurrentlyGlowing()) {
			// The team colour is forced opaque, so the glowing outline shows.
			state.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}

	@Override
	public void addRenderData(BlubEntity entity, Void related, EntityRenderState state, float partialTick) {
		super.addRenderData(entity, related, state, partialTick);
		// Without this entry, BlubModel falls back to DEFAULT and every Blub shows the same
		// texture.
		state.addGeckolibData(VARIANT, entity.getVariant());
	}
}
