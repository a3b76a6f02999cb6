/*
 * Renders the portal block entity in two stages. extractRenderState copies what drawing needs from
 * the block entity into a State: the axis, the block's coordinate along the plane, the camera's
 * side, the active flag, a neighbour edge mask and the time in seconds. submit then queues up to
 * four geometry passes: depth mask, surface, rim glow and rim core. Each pass gives
 * PixelPortalSurface a callback that turns every quad into four full-bright vertices. The
 * shader-pack check drops the depth mask and rim glow passes and switches the surface and core
 * render types.
 */
package evvomex.thesift.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.SiftPortalBlock;
import evvomex.thesift.block.entity.SiftPortalBlockEntity;
import evvomex.thesift.client.compat.SiftShaderCompat;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the portal block: depth mask, animated surface, rim glow and rim core.
 * The render state carries the axis, facing side, world position, edge mask and time.
 */
public final class SiftPortalRenderer implements BlockEntityRenderer<SiftPortalBlockEntity, SiftPortalRenderer.State> {
    /**
     * Fields are written only by extractRenderState and read by submit, so extraction must run
     * before submission.
     */
    public static final class State extends BlockEntityRenderState {
        boolean axisX, positive, active;
        int worldU, worldY, edges;
        double seconds;
    }

    @Override
    public State createRenderState() { return new State(); }

    public int getViewDistance() { return 256; }

    @Override
    public void extractRenderState(SiftPortalBlockEntity entity, State state, float partial, Vec3 camera,
            ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderState.extractBase(entity, state, overlay);
        BlockPos pos = entity.getBlockPos();
        state.axisX = entity.getBlockState().getValue(SiftPortalBlock.AXIS) == Direction.Axis.X;
        // worldU is X for an X-axis portal and Z otherwise; together with worldY it is passed to
        // drawSurface.
        state.worldU = state.axisX ? pos.getX() : pos.getZ();
        state.worldY = pos.getY();
        // positive is true when the camera is at or past the block centre on the axis normal to
        // the plane. For example, an X-axis portal at z=10 gives true for a camera at z=10.5 and
        // false at z=10.4.
        state.positive = state.axisX ? camera.z >= pos.getZ() + 0.5 : camera.x >= pos.getX() + 0.5;
        state.active = entity.getBlockState().getValue(SiftPortalBlock.ACTIVE);
        state.edges = edges(entity);
        // Game ticks plus the partial tick, divided by 20. For example, tick 200 with partial 0.5
        // gives 10.025 seconds; with no level the time stays at 0.
        state.seconds = entity.getLevel() == null ? 0.0 : ((double) entity.getLevel().getGameTime() + partial) / 20.0;
    }

    @Override
    public void submit(State state, PoseStack poses, SubmitNodeCollector collector, CameraRenderState camera) {
        // Copied into final locals so the lambdas below capture plain values instead of the State
        // object.
        final boolean axisX = state.axisX, positive = state.positive;
        final int worldU = state.worldU, worldY = state.worldY, edges = state.edges;
        final double seconds = state.seconds;
        boolean shaderPack = SiftShaderCompat.isShaderPackInUse();
        // The depth mask is queued before the surface, and only for an active portal with no
        // shader pack.
        if (state.active && !shaderPack) collector.submitCustomGeometry(poses, SiftPortalRenderTypes.DEPTH,
                (pose, buffer) -> PixelPortalSurface.drawDepthMask(axisX,
                        (x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color) ->
                                quad(pose, buffer, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color)));
        // The surface is only drawn while the portal is active.
        if (state.active) collector.submitCustomGeometry(poses, SiftPortalRenderTypes.surface(shaderPack),
                (pose, buffer) -> PixelPortalSurface.drawSurface(axisX, worldU, worldY, positive, seconds,
                        (x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color) ->
                                quad(pose, buffer, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color)));
        // The rim glow depends on the shader pack alone, not on whether the portal is active.
        if (!shaderPack) collector.submitCustomGeometry(poses, SiftPortalRenderTypes.RIM,
                (pose, buffer) -> PixelPortalSurface.drawRimGlow(axisX, edges, positive, seconds,
                        (x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color) ->
                                quad(pose, buffer, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color)));
        // The rim core is drawn in every mode, whether the portal is active or not.
        collector.submitCustomGeometry(poses, SiftPortalRenderTypes.core(shaderPack),
                (pose, buffer) -> PixelPortalSurface.drawRimCore(axisX, edges, positive,
                        (x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color) ->
                                quad(pose, buffer, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, color)));
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, float x0, float y0, float z0,
            float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, int color) {
        // Each normal component is the sign of the cross product (v1-v0)×(v2-v0), so it is -1, 0
        // or 1. For example, corners (0,0,0), (1,0,0), (1,1,0) give (0,0,1). A tilted quad
        // therefore gets a normal that is not unit length.
        float nx = Math.signum((y1 - y0) * (z2 - z0) - (z1 - z0) * (y2 - y0));
        float ny = Math.signum((z1 - z0) * (x2 - x0) - (x1 - x0) * (z2 - z0));
        float nz = Math.signum((x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0));
        // The corners take UVs (0,0), (1,0), (1,1), (0,1), so every quad spans the whole texture.
        vertex(pose, buffer, x0, y0, z0, 0f, 0f, nx, ny, nz, color);
        vertex(pose, buffer, x1, y1, z1, 1f, 0f, nx, ny, nz, color);
        vertex(pose, buffer, x2, y2, z2, 1f, 1f, nx, ny, nz, color);
        vertex(pose, buffer, x3, y3, z3, 0f, 1f, nx, ny, nz, color);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z,
            float u, float v, float nx, float ny, float nz, int color) {
        // color is packed ARGB, with alpha in the top byte, then red, green and blue. 15728880 is
        // full block and sky light, so world lighting does not change the portal.
        buffer.addVertex(pose.pose(), x, y, z).setColor((color >>> 16) & 0xFF,
                        (color >>> 8) & 0xFF, color & 0xFF, color >>> 24)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(nx, ny, nz);
    }

    /**
     * Bit i stands for directions[i]: 0 is toward negative along, 1 positive along, 2 down, 3 up.
     * An inactive portal sets a bit where the neighbour is reinforced deepslate. An active one
     * sets a bit where the neighbour is not a portal block on the same axis. For example, an
     * active X-axis portal with matching portals only east and below returns bits 0 and 3, which
     * is 9. With no level, inactive gives 0 and active gives 15.
     */
    private static int edges(SiftPortalBlockEntity entity) {
        Level level = entity.getLevel();
        BlockPos pos = entity.getBlockPos();
        Direction.Axis axis = entity.getBlockState().getValue(SiftPortalBlock.AXIS);
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        int mask = 0;
        // This order fixes the bit numbering that drawRimGlow and drawRimCore receive.
        Direction[] directions = {along.getOpposite(), along, Direction.DOWN, Direction.UP};
        for (int i = 0; i < directions.length; i++) {
            BlockState neighbour = level == null ? null : level.getBlockState(pos.relative(directions[i]));
            if (!entity.getBlockState().getValue(SiftPortalBlock.ACTIVE)) {
                if (neighbour != null && neighbour.is(Blocks.REINFORCED_DEEPSLATE)) mask |= 1 << i;
            } else if (neighbour == null || !neighbour.is(ModBlocks.SIFT_PORTAL) || neighbour.getValue(SiftPortalBlock.AXIS) != axis) {
                mask |= 1 << i;
            }
        }
        return mask;
    }
}
