/*
 * Renders Monarch projectiles at 1.5x scale with no shadow and a glowing outline layer, and draws
 * visible projectiles with an emissive translucent render type.
 */
package evvomex.thesift.client.entity;

import com.geckolib.renderer.GeoEntityRenderer;

import evvomex.thesift.entity.MonarchProjectileEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class MonarchProjectileRenderer extends GeoEntityRenderer<MonarchProjectileEntity, EntityRenderState> {
    public MonarchProjectileRenderer(EntityRendererProvider.Context context, boolean variant) {
        super(context, new MonarchProjectileModel(variant));
        withScale(1.5F);
        shadowRadius = 0.0F;
        withRenderLayer(new SiftGlowingOutlineLayer<>(this));
    }

    @Override public RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
        // Invisible projectiles defer to the parent's render type; only visible ones switch to the
        // emissive translucent type, so ambient light does not darken them.
        return renderState.isInvisible ? super.getRenderType(renderState, texture) : RenderTypes.entityTranslucentEmissive(texture);
    }
}
