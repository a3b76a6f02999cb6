/*
 * Renders the Monarch at double scale with a glowing outline layer. The variant flag picks the
 * texture and, for the echo variant, adds an emissive overlay layer and a translucent render type.
 * Each frame the Head bone turns toward the entity's look direction within clamped limits.
 */
package evvomex.thesift.client.entity;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;

import evvomex.thesift.entity.MonarchEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class MonarchRenderer extends GeoEntityRenderer<MonarchEntity, EntityRenderState> {
    /**
     * Kept so getRenderType can tell the variants apart after construction; the model holds its
     * own copy of the flag.
     */
    private final boolean echoVariant;

    public MonarchRenderer(EntityRendererProvider.Context context, boolean variant) {
        super(context, new MonarchModel(variant));
        this.echoVariant = variant;
        withScale(2.0F);
        shadowRadius = 0.85F;
        withRenderLayer(new SiftGlowingOutlineLayer<>(this));
        // Only the echo variant has an emissive texture, so only that variant gets the
        // auto-glowing layer.
        if (variant) {
            withRenderLayer(new AutoGlowingGeoLayer<>(this) {
                @Override
                protected Identifier getTextureResource(EntityRenderState renderState) {
                    return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/monarch/monarch_echo_emissive.png");
                }
            });
        }
    }

    @Override public RenderType getRenderType(EntityRenderState renderState, Identifier texture) {
        return echoVariant && !renderState.isInvisible ? RenderTypes.entityTranslucent(texture) : super.getRenderType(renderState, texture);
    }

    @Override public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots bones) {
        float yaw = renderPassInfo.getOrDefaultGeckolibData(DataTickets.ENTITY_YAW, 0.0F);
        float pitch = renderPassInfo.getOrDefaultGeckolibData(DataTickets.ENTITY_PITCH, 0.0F);
        bones.ifPresent("Head", head -> {
            // Pitch and yaw arrive in degrees and are clamped (pitch ±35, yaw ±50), then turned
            // into radians and added to the animated rotation. For example, a yaw of 70 becomes 50
            // degrees, about 0.873 rad. Missing data defaults to 0 and leaves the pose alone.
            head.setRotX(head.getRotX() - Mth.clamp(pitch, -35.0F, 35.0F) * Mth.DEG_TO_RAD);
            head.setRotY(head.getRotY() + Mth.clamp(yaw, -50.0F, 50.0F) * Mth.DEG_TO_RAD);
        });
    }
}
