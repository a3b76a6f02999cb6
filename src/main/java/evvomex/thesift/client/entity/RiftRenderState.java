/*
 * Extends the entity render state with four public rift fields and holds no logic.
 */
package evvomex.thesift.client.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class RiftRenderState extends EntityRenderState {
	public float openScale;
	public boolean longAlongX;
	public boolean targetSift;
	public int backgroundVariant;
}
