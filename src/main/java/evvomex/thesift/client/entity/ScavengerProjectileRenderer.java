/*
 * Renders the scavenger projectile with its geckolib model, no shadow and a glowing outline layer.
 * Visible projectiles use a translucent render type. When the entity is glowing,
 * extractRenderState sets the outline to its team colour with alpha forced to full.
 */
package evvomex.thesift.client.entity;

import com.geckolib.renderer.GeoEntityRenderer;

import evvomex.thesift.entity.ScavengerProjectileEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class ScavengerProjectileRenderer extends GeoEntityRenderer<ScavengerProjectileEntity, EntityRenderState> {
	public ScavengerProjectileRenderer(EntityRendererProvider.Context context) {
		super(context, new ScavengerProjectileModel());
		withRenderLayer(new SiftGlowingOutlineLayer<>(this));
		shadowRadius = 0.0F;
	}

	@Override
	public RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
		// Invisible projectiles fall back to the base render type; every visible one is drawn
		// translucent so that texture alpha blends.
		if (renderState.isInvisible) {
			return super.getRenderType(renderState, texture);
		}

		return RenderTypes.entityTranslucent(texture);
	}

	@Override
	public void extractRenderState(ScavengerProjectileEntity entity, EntityRenderState renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);

		if (entity.isCurrentlyGlowing()) {
			renderState.outlineColor = ARGB.opaque(entity.getTeamColor());
		}
	}
}
