/*
 * Draws the Singer through GeckoLib with SingerModel's resources and a 0.45 shadow. It adds the
 * shared glowing outline layer, and while the entity glows it passes that layer the team colour,
 * made opaque, through the render state's outlineColor.
 */
package evvomex.thesift.client.entity;

import com.geckolib.renderer.GeoEntityRenderer;

import evvomex.thesift.entity.SingerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;

public final class SingerRenderer extends GeoEntityRenderer<SingerEntity, EntityRenderState> {
	public SingerRenderer(EntityRendererProvider.Context context) {
		super(context, new SingerModel());
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		shadowRadius = 0.45F;
	}

	@Override
	public void extractRenderState(SingerEntity entity, EntityRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);

		if (entity.isCurrentlyGlowing()) {
			// The team colour is forced opaque, so the glowing outline shows.
			state.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}
}
