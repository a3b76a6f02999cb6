/*
 * Draws the Echo Golem through GeckoLib with EchoGolemModel and two extra layers: the soul glow
 * layer, then the shared glowing outline. In each frame, a glowing golem gets an opaque outline
 * colour. addRenderData stores the entity itself under ECHO_GOLEM_ENTITY, so the soul glow layer
 * can query the golem while drawing.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoEntityRenderer;

import evvomex.thesift.entity.EchoGolemEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;

public final class EchoGolemRenderer extends GeoEntityRenderer<EchoGolemEntity, EntityRenderState> {
	/**
	 * Package-visible so EchoGolemSoulGlowLayer can ask the golem whether it holds a soul block.
	 */
	static final DataTicket<EchoGolemEntity> ECHO_GOLEM_ENTITY = DataTicket.create("the_sift_echo_golem_entity", EchoGolemEntity.class);

	public EchoGolemRenderer(EntityRendererProvider.Context context) {
		super(context, new EchoGolemModel());
		// The soul glow layer is added before the outline layer, and both read the render state
		// this renderer fills in.
		withRenderLayer(new EchoGolemSoulGlowLayer(this));
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		// A wider shadow than the Blub's 0.3, in blocks.
		shadowRadius = 0.7F;
	}

	@Override
	public void extractRenderState(EchoGolemEntity entity, EntityRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);

		if (entity.isCurrentlyGlowing()) {
			// The team colour is forced opaque, so the glowing outline shows.
			state.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}

	@Override
	public void addRenderData(EchoGolemEntity entity, Void related, EntityRenderState state, float partialTick) {
		super.addRenderData(entity, related, state, partialTick);
		// The live entity is stored rather than a copied value, so the glow layer sees the golem's
		// state as it is at draw time.
		state.addGeckolibData(ECHO_GOLEM_ENTITY, entity);
	}
}
