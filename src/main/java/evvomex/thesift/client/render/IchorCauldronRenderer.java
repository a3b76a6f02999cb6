/*
 * Renders the liquid surface of a layered cauldron block entity as one translucent horizontal
 * quad. extractRenderState copies the block's x and z, a fill height derived from the cauldron
 * level, and the packed light into a State. submit copies those fields into locals and hands the
 * collector a lambda that calls draw. draw looks up the still-ichor sprite in the block atlas and
 * lets IchorQuadUv pick world-aligned texture coordinates for the four corners, so the texture
 * continues from one block to the next.
 */
package evvomex.thesift.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import evvomex.thesift.block.entity.IchorCauldronBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.Vec3;

public final class IchorCauldronRenderer
        implements BlockEntityRenderer<IchorCauldronBlockEntity, IchorCauldronRenderer.State> {
    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(IchorCauldronBlockEntity entity, State state, float partials, Vec3 camera,
                                   ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderState.extractBase(entity, state, crumbling);
        state.x = entity.getBlockPos().getX();
        state.z = entity.getBlockPos().getZ();
        // Level 1 gives (6 + 3) / 16 = 9/16 of a block and level 3 gives 15/16, so each level
        // raises the surface by 3/16.
        state.height = (6 + 3 * entity.getBlockState().getValue(LayeredCauldronBlock.LEVEL)) / 16.0F;
        state.light = state.lightCoords;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameras) {
        int x = state.x;
        int z = state.z;
        int light = state.light;
        float top = state.height;
        // The geometry lambda captures only the copied locals, not the State object.
        nodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS),
                (pose, buffer) -> draw(pose, buffer, x, z, top, light));
    }

    private static void draw(PoseStack.Pose pose, VertexConsumer buffer, int x, int z, float top, int light) {
        // The namespace and path must name a sprite stitched into the block atlas, since the
        // lookup runs against that atlas.
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().get(new SpriteId(
                TextureAtlas.LOCATION_BLOCKS,
                Identifier.fromNamespaceAndPath("the_sift", "block/ichor_still")));
        IchorQuadUv uv = new IchorQuadUv(x, 0, z);
        // Corners are inset 2/16 from every block edge and listed in perimeter order (low, low),
        // (low, high), (high, high), (high, low).
        float[] localX = {2.0F / 16.0F, 2.0F / 16.0F, 14.0F / 16.0F, 14.0F / 16.0F};
        float[] localZ = {2.0F / 16.0F, 14.0F / 16.0F, 14.0F / 16.0F, 2.0F / 16.0F};
        // All four corners must be stored before any u or v call, because IchorQuadUv reads the
        // spread of the whole corner set to choose its mapping.
        for (int i = 0; i < 4; i++)
            uv.blockVertex(i, localX[i], top, localZ[i]);
        for (int i = 0; i < 4; i++) {
            float u = sprite.getU(uv.u(i));
            float v = sprite.getV(uv.v(i));
            // Colour -1 is opaque white, so the sprite is not tinted, and the normal points
            // straight up.
            buffer.addVertex(pose.pose(), localX[i], top, localZ[i])
                    .setColor(-1).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        }
    }

    /**
     * Holds only what draw needs; light is a copy of the inherited lightCoords.
     */
    public static final class State extends BlockEntityRenderState {
        int x;
        int z;
        int light;
        float height;
    }
}
