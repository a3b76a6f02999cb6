package evvomex.thesift.client.entity;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;

/**
 * Draws the model again as an outline pass in the glowing entity's team colour.
 */
public final class SiftGlowingOutlineLayer<T extends Entity & GeoAnimatable> extends GeoRenderLayer<T, Void, EntityRenderState> {
	public SiftGlowingOutlineLayer(GeoEntityRenderer<T, EntityRenderState> renderer) {
		super(renderer);
	}

	@Override
	public void submitRenderTask(RenderPassInfo<EntityRenderState> pass, SubmitNodeCollector tasks) {
		EntityRenderState state = pass.renderState();
		// Nothing is drawn when the pass is skipped, the entity is not glowing, or it is invisible.
		if (!pass.willRender() || !state.appearsGlowing() || state.isInvisible)
			return;

		// Tint the outline pass with the opaque outline colour, then restore the previous render colour
		int previous = pass.getOrDefaultGeckolibData(DataTickets.RENDER_COLOR, -1);
		state.addGeckolibData(DataTickets.RENDER_COLOR, ARGB.opaque(state.outlineColor));
		try {
			this.renderer.submitRenderTasks(pass, tasks, RenderTypes.outline(getTextureResource(state)));
		} finally {
			// This runs in finally, so later layers never inherit the outline colour, even if
			// submission throws.
			state.addGeckolibData(DataTickets.RENDER_COLOR, previous);
		}
	}
}
