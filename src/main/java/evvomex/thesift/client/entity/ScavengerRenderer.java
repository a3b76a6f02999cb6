/*
 * Renders the scavenger at twice the model's size with a 0.8 shadow and a glowing outline layer.
 * While the entity glows, its outline uses the team colour with alpha forced to full.
 */
package evvomex.thesift.client.entity;

import com.geckolib.renderer.GeoEntityRenderer;

import evvomex.thesift.entity.ScavengerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;

public final class ScavengerRenderer extends GeoEntityRenderer<ScavengerEntity, EntityRenderState> {
	public ScavengerRenderer(EntityRendererProvider.Context context) {
		super(context, new ScavengerModel());
		withScale(2.0F);
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		shadowRadius = 0.8F;
	}

	@Override
	public void extractRenderState(ScavengerEntity entity, EntityRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);

		if (entity.isCurrentlyGlowing()) {
			state.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}
}
