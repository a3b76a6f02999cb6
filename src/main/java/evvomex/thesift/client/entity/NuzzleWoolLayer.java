/*
 * Draws the nuzzle's wool as a second submission of the whole model, using the wool texture with a
 * cutout, z-offset render type at order 2. It is tinted by the colour that NuzzleRenderer stores
 * under WOOL_COLOR.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import evvomex.thesift.entity.NuzzleEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class NuzzleWoolLayer extends GeoRenderLayer<NuzzleEntity, Void, EntityRenderState> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("the_sift", "textures/entity/nuzzle/nuzzle_wool.png");

	public NuzzleWoolLayer(NuzzleRenderer renderer) {
		super(renderer);
	}

	@Override
	public void submitRenderTask(RenderPassInfo<EntityRenderState> pass, SubmitNodeCollector tasks) {
		// Passes that will not render and invisible entities get no wool.
		if (!pass.willRender() || pass.renderState().isInvisible)
			return;

		// Tint the wool pass with the wool colour, then restore the previous render colour
		int previous = pass.getOrDefaultGeckolibData(DataTickets.RENDER_COLOR, -1);
		pass.renderState().addGeckolibData(DataTickets.RENDER_COLOR, pass.getOrDefaultGeckolibData(NuzzleRenderer.WOOL_COLOR, -1));
		try {
			this.renderer.submitRenderTasks(pass, tasks.order(2), RenderTypes.entityCutoutZOffset(TEXTURE));
		} finally {
			// Restoring in finally keeps the tint from reaching later layers even if submission
			// throws; an absent colour is written back as -1 rather than removed.
			pass.renderState().addGeckolibData(DataTickets.RENDER_COLOR, previous);
		}
	}
}
