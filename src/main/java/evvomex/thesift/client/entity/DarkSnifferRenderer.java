package evvomex.thesift.client.entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SnifferRenderer;
import net.minecraft.client.renderer.entity.state.SnifferRenderState;

/**
 * Draws the Dark Sniffer as a vanilla sniffer whose render state reads as infected, so it shakes.
 */
public final class DarkSnifferRenderer extends SnifferRenderer {
	public DarkSnifferRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public SnifferRenderState createRenderState() {
		return new InfectedState();
	}

	/**
	 * The Dark Sniffer is the only infected sniffer, so its state always answers true.
	 */
	private static final class InfectedState extends SnifferRenderState implements SnifferInfectionRenderState {
		@Override
		public boolean theSift$isInfected() {
			return true;
		}
	}
}
