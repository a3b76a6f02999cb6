/*
 * Draws a Seedling through GeckoLib with SeedlingModel at the entity's model scale, with
 * SiftGlowingOutlineLayer on top; while the entity glows, the extracted state carries its team
 * colour at full alpha, which that layer uses to tint its outline pass.
 */
package evvomex.thesift.client.entity;

import com.geckolib.renderer.GeoEntityRenderer;

import evvomex.thesift.entity.SeedlingEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;

public final class SeedlingRenderer extends GeoEntityRenderer<SeedlingEntity, EntityRenderState> {
	public SeedlingRenderer(EntityRendererProvider.Context context) {
		super(context, new SeedlingModel());
		// The model is drawn at the entity's own model scale.
		withScale(SeedlingEntity.MODEL_SCALE);
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		shadowRadius = 0.36F;
	}

	@Override
	public void extractRenderState(SeedlingEntity entity, EntityRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);

		// Only a glowing Seedling sets a colour; otherwise the state keeps what the base
		// extraction left.
		if (entity.isCurrentlyGlowing()) {
			state.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}
}
