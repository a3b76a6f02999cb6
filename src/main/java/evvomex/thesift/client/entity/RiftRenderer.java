package evvomex.thesift.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import evvomex.thesift.client.compat.SiftShaderpackSky;
import evvomex.thesift.client.render.RiftRenderTypes;
import evvomex.thesift.entity.RiftEntity;
import evvomex.thesift.world.RiftBackgrounds;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws a rift as a two-sided, full-bright core over its opening, grown from its centre as it opens,
 * and a larger halo around it. Their vertex colours (G=31, B=206) let shader packs pick rifts out;
 * the core's red is above 0.85.
 */
public final class RiftRenderer extends EntityRenderer<RiftEntity, RiftRenderState> {
    private static final int CORE = 0xFFF01FCE;
    private static final int HALO = 0x9C801FCE;
    private static final float HALO_MARGIN = 0.6F;

    public RiftRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public RiftRenderState createRenderState() {
        return new RiftRenderState();
    }

    @Override
    public void extractRenderState(RiftEntity rift, RiftRenderState state, float partialTick) {
        super.extractRenderState(rift, state, partialTick);
        state.openScale = Math.min(1.0F, (rift.tickCount + partialTick) / 20.0F);
        state.longAlongX = rift.isLongAlongX();
        state.targetSift = !rift.level().dimension().equals(TheSiftDimension.LEVEL_KEY);
        state.backgroundVariant = RiftBackgrounds.variant(rift.getUUID());
    }

    @Override
    public void submit(RiftRenderState state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
        // The opening spans 7 along and 5 up, centred 2.5 above the entity's feet.
        float halfLength = 3.5F * state.openScale, halfHeight = 2.5F * state.openScale;
        boolean alongX = state.longAlongX;
        // An adapted shader pack finds the rift by its beacon-beam program and the marker colours below.
        collector.submitCustomGeometry(poses, SiftShaderpackSky.usesRiftProgram()
                        ? RiftRenderTypes.beaconBeam(state.backgroundVariant) : RiftRenderTypes.background(state.backgroundVariant),
                (pose, buffer) -> {
                    quad(pose, buffer, alongX, halfLength + HALO_MARGIN * state.openScale, halfHeight + HALO_MARGIN * state.openScale, HALO);
                    quad(pose, buffer, alongX, halfLength, halfHeight, CORE);
                });
        super.submit(state, poses, collector, camera);
    }

    /** A quad centred 2.5 up, drawn on both faces. */
    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, boolean alongX, float halfLength, float halfHeight, int color) {
        float[][] corners = {{-halfLength, 2.5F - halfHeight}, {halfLength, 2.5F - halfHeight}, {halfLength, 2.5F + halfHeight}, {-halfLength, 2.5F + halfHeight}};
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                float[] corner = corners[side == 0 ? i : 3 - i];
                buffer.addVertex(pose.pose(), alongX ? corner[0] : 0.0F, corner[1], alongX ? 0.0F : corner[0])
                        .setColor((color >>> 16) & 0xFF, (color >>> 8) & 0xFF, color & 0xFF, color >>> 24)
                        .setUv(i == 1 || i == 2 ? 1.0F : 0.0F, i >= 2 ? 1.0F : 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                        .setNormal(alongX ? 0.0F : side == 0 ? 1.0F : -1.0F, 0.0F, alongX ? side == 0 ? 1.0F : -1.0F : 0.0F);
            }
        }
    }
}
