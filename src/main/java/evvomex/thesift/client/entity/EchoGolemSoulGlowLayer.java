/*
 * Draws the golem's soul_block bone as its own textured pass, using the echo golem texture, and
 * only when the render state holds a golem that has a soul block and is visible. For that pass the
 * packed light in the render state is swapped for a full-bright value and then put back, so only
 * this bone glows.
 */
package evvomex.thesift.client.entity;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.CustomBoneTextureGeoLayer;

import evvomex.thesift.entity.EchoGolemEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;

public final class EchoGolemSoulGlowLayer extends CustomBoneTextureGeoLayer<EchoGolemEntity, Void, EntityRenderState> {
    public EchoGolemSoulGlowLayer(GeoRenderer<EchoGolemEntity, Void, EntityRenderState> renderer) {
        super(renderer, "soul_block", Identifier.fromNamespaceAndPath("the_sift", "textures/entity/echo_golem/echo_golem.png"));
    }

    /**
     * Returns false when no golem was stored under ECHO_GOLEM_ENTITY, so a missing entry skips the
     * bone instead of failing.
     */
    @Override public boolean shouldRenderBone(EntityRenderState renderState) {
        EchoGolemEntity golem = renderState.getGeckolibData(EchoGolemRenderer.ECHO_GOLEM_ENTITY);
        return golem != null && golem.hasSoulBlock() && !renderState.isInvisible;
    }

    @Override protected void renderBone(RenderPassInfo<EntityRenderState> renderPassInfo,
                                        GeoBone bone,
                                        SubmitNodeCollector nodeCollector) {
        int light = renderPassInfo.packedLight();
        // Render the soul block at full brightness, then restore the original light
        renderPassInfo.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, 15728880);
        try {
            super.renderBone(renderPassInfo, bone, nodeCollector);
        } finally {
            renderPassInfo.renderState().addGeckolibData(DataTickets.PACKED_LIGHT, light);
        }
    }
}
