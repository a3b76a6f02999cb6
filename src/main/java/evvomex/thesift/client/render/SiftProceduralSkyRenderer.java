/*
 * Builds the Thrive sky on the CPU and uploads it into GPU vertex buffers that are kept between
 * frames. For the normal sky pass it draws a 32-by-13 quad dome; for shader packs it draws a copy
 * of that dome plus four horizon glow bands into a texture target. Vertices sit on a sphere of
 * radius 16, placed by yaw and elevation and coloured by ThriveSkyColors, with alpha scaled by the
 * Thrive blend. Every draw uses the game's sunrise pipeline with sequential quad indices, and
 * close releases the buffers.
 */
package evvomex.thesift.client.render;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;

import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.ThriveSkyColors;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Draws the Sift's own sky: a dome round the camera in the Thrive colours, faded by the Thrive
 * tide, and the same sky with its four horizon glows into a texture for shader packs.
 */
public final class SiftProceduralSkyRenderer {
    private static final float MIN_ELEVATION = -14.0F;
    private static final float MAX_ELEVATION = 90.0F;
    /**
     * Each dome cell spans 360/32 = 11.25° of yaw by (90 - -14)/13 = 8° of elevation, so rows run
     * -14, -6, 2 … 90 and the dome reaches below the horizon.
     */
    private static final int YAW_STEPS = 32;
    private static final int ELEVATION_STEPS = 13;
    /** ThriveSkyColors.sunrise fades to nothing at 22° above and below the horizon. */
    private static final float GLOW_ELEVATION = 22.0F;
    /**
     * Each glow cell spans 90/8 = 11.25° of yaw by 44/11 = 4° of elevation, covering -22° to 22°.
     */
    private static final int GLOW_YAW_STEPS = 8;
    private static final int GLOW_ELEVATION_STEPS = 11;
    /** Small enough to stay inside any far plane, large enough to clear the near one. */
    private static final float RADIUS = 16.0F;

    /**
     * These buffers are kept across frames and replaced on each rebuild; close frees them.
     */
    private static GpuBuffer domeBuffer;
    private static GpuBuffer shaderDomeBuffer;
    private static GpuBuffer glowBuffer;
    private static RenderSystem.AutoStorageIndexBuffer shaderQuadIndices;

    private SiftProceduralSkyRenderer() {}

    /**
     * Draws the dome into the open sky pass. Nothing is drawn while the Thrive blend is 0.
     */
    public static void render(PoseStack poseStack, ClientLevel level, RenderPass renderPass,
            RenderSystem.AutoStorageIndexBuffer quadIndices) {
        // Returning here leaves any earlier domeBuffer in place and only skips the draw.
        float thrive = SiftTides.thriveBlend(level.getDefaultClockTime());
        if (thrive <= 0.0F) return;
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // The pose is applied to each vertex as it is added, so the mesh is rebuilt on every call
        // to follow the camera's rotation and the current blend.
        dome(builder, poseStack.last().pose(), thrive);
        domeBuffer = replace(domeBuffer, builder, "The Sift sky dome");
        draw(renderPass, domeBuffer, quadIndices, 0, domeIndexCount());
    }

    /**
     * Clears the target to the level's sky colour, then draws the dome and the four Thrive glows
     * through the view rotation and the current projection, so each texel holds the sky seen in
     * that screen direction.
     */
    public static void renderShaderSky(Matrix4fc view, TextureTarget target) {
        ClientLevel level = Minecraft.getInstance().level;
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // With no level, the target is cleared to opaque black and nothing else is drawn.
        if (level == null) {
            encoder.clearColorTexture(target.getColorTexture(), 0xFF000000);
            return;
        }
        int skyColor = level.getSkyColor(Minecraft.getInstance().gameRenderer.mainCamera().position(), 1.0F);
        // OR-ing with 0xFF000000 forces full alpha, whatever the sky colour's top byte holds.
        encoder.clearColorTexture(target.getColorTexture(), 0xFF000000 | skyColor);
        float thrive = SiftTides.thriveBlend(level.getDefaultClockTime());
        if (thrive <= 0.0F) return;

        // dome and glow take a mutable Matrix4f, so the read-only view is copied first.
        Matrix4f pose = new Matrix4f(view);
        BufferBuilder domeBuilder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        dome(domeBuilder, pose, thrive);
        shaderDomeBuffer = replace(shaderDomeBuffer, domeBuilder, "The Sift authored sky dome");
        BufferBuilder glowBuilder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Glows centred at yaw 0, 90, 180 and 270 each span 90°, so the four bands meet without
        // overlap all round the horizon.
        for (int direction = 0; direction < 4; direction++) glow(glowBuilder, pose, direction * 90.0F, thrive);
        glowBuffer = replace(glowBuffer, glowBuilder, "The Sift authored sky glow");

        if (shaderQuadIndices == null) shaderQuadIndices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
        // No clear colour is given, so the sky colour cleared above stays beneath the dome;
        // closing the pass ends it.
        try (RenderPass pass = encoder.createRenderPass(() -> "The Sift authored sky", target.getColorTextureView(), OptionalInt.empty())) {
            draw(pass, shaderDomeBuffer, shaderQuadIndices, 0, domeIndexCount());
            // One draw per direction, each over its own run of indices.
            int glowIndices = GLOW_YAW_STEPS * GLOW_ELEVATION_STEPS * 6;
            // Each direction holds 8 × 11 quads, which is 528 indices. Direction 3 starts at index
            // 1584, and the sequential quad pattern maps that index to its first vertex, 1056.
            for (int direction = 0; direction < 4; direction++) {
                draw(pass, glowBuffer, shaderQuadIndices, direction * glowIndices, glowIndices);
            }
        }
    }

    /**
     * Frees the dome and glow buffers and the shader sky's texture. Safe to call again.
     */
    public static void close() {
        // free always returns null, so each field is cleared and a repeat call finds nothing left
        // to close.
        domeBuffer = free(domeBuffer);
        shaderDomeBuffer = free(shaderDomeBuffer);
        glowBuffer = free(glowBuffer);
        SiftShaderSkyRenderer.close();
    }

    private static void dome(BufferBuilder builder, Matrix4f pose, float thrive) {
        for (int column = 0; column < YAW_STEPS; column++) {
            float yaw0 = column * 360.0F / YAW_STEPS;
            float yaw1 = (column + 1) * 360.0F / YAW_STEPS;
            for (int row = 0; row < ELEVATION_STEPS; row++) {
                // Row 0 spans -14° to -6°, and row 12 ends exactly at 90°, where every column
                // meets at the top.
                float elevation0 = MIN_ELEVATION + row * (MAX_ELEVATION - MIN_ELEVATION) / ELEVATION_STEPS;
                float elevation1 = MIN_ELEVATION + (row + 1) * (MAX_ELEVATION - MIN_ELEVATION) / ELEVATION_STEPS;
                domeVertex(builder, pose, yaw0, elevation0, thrive);
                domeVertex(builder, pose, yaw0, elevation1, thrive);
                domeVertex(builder, pose, yaw1, elevation1, thrive);
                domeVertex(builder, pose, yaw1, elevation0, thrive);
            }
        }
    }

    private static void domeVertex(BufferBuilder builder, Matrix4f pose, float yaw, float elevation, float thrive) {
        // Yaw is passed as a fraction of a turn, from 0 at north to 1 back at north. Alpha is
        // scaled by the blend, so a blend of 0.5 halves each colour's opacity.
        float[] color = ThriveSkyColors.color(yaw / 360.0F, elevation);
        vertex(builder, pose, yaw, elevation, color[0], color[1], color[2], color[3] * thrive);
    }

    /** One glow: a band round the horizon, 90° wide, centred on the given yaw. */
    private static void glow(BufferBuilder builder, Matrix4f pose, float centreYaw, float thrive) {
        for (int column = 0; column < GLOW_YAW_STEPS; column++) {
            // For a centre of 90, the band runs from 45° to 135° in eight columns of 11.25°.
            float yaw0 = centreYaw - 45.0F + column * 90.0F / GLOW_YAW_STEPS;
            float yaw1 = centreYaw - 45.0F + (column + 1) * 90.0F / GLOW_YAW_STEPS;
            for (int row = 0; row < GLOW_ELEVATION_STEPS; row++) {
                float elevation0 = -GLOW_ELEVATION + row * 2.0F * GLOW_ELEVATION / GLOW_ELEVATION_STEPS;
                float elevation1 = -GLOW_ELEVATION + (row + 1) * 2.0F * GLOW_ELEVATION / GLOW_ELEVATION_STEPS;
                glowVertex(builder, pose, yaw0, elevation0, thrive);
                glowVertex(builder, pose, yaw0, elevation1, thrive);
                glowVertex(builder, pose, yaw1, elevation1, thrive);
                glowVertex(builder, pose, yaw1, elevation0, thrive);
            }
        }
    }

    private static void glowVertex(BufferBuilder builder, Matrix4f pose, float yaw, float elevation, float thrive) {
        // The sunrise colour depends only on elevation, so every yaw in a band shares one vertical
        // gradient.
        float[] color = ThriveSkyColors.sunrise(elevation);
        vertex(builder, pose, yaw, elevation, color[0], color[1], color[2], color[3] * thrive);
    }

    /**
     * Yaw 0 faces north (-Z) and 90 faces east (+X); elevation 90 is straight up.
     */
    private static void vertex(BufferBuilder builder, Matrix4f pose, float yaw, float elevation,
            float red, float green, float blue, float alpha) {
        double yawRadians = Math.toRadians(yaw);
        double elevationRadians = Math.toRadians(elevation);
        // Worked examples: yaw 90 at elevation 0 gives (16, 0, 0), east; yaw 0 gives (0, 0, -16),
        // north; elevation 90 shrinks the horizontal radius to 0, giving (0, 16, 0).
        float horizontal = (float) Math.cos(elevationRadians) * RADIUS;
        builder.addVertex(pose, (float) Math.sin(yawRadians) * horizontal, (float) Math.sin(elevationRadians) * RADIUS,
                (float) -Math.cos(yawRadians) * horizontal).setColor(red, green, blue, alpha);
    }

    private static int domeIndexCount() {
        // Each quad takes six indices for its two triangles: 32 × 13 × 6 = 2,496.
        return YAW_STEPS * ELEVATION_STEPS * 6;
    }

    private static GpuBuffer replace(GpuBuffer old, BufferBuilder builder, String label) {
        // The old buffer is closed before the new one is built, so callers must store the returned
        // buffer in its place.
        free(old);
        try (MeshData mesh = builder.buildOrThrow()) {
            return RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
        }
    }

    private static void draw(RenderPass pass, GpuBuffer vertices, RenderSystem.AutoStorageIndexBuffer quadIndices,
            int firstIndex, int indexCount) {
        pass.setPipeline(RenderPipelines.SUNRISE_SUNSET);
        pass.setVertexBuffer(0, vertices);
        // The index buffer is requested at firstIndex + indexCount entries, so the range of an
        // offset draw is covered.
        pass.setIndexBuffer(quadIndices.getBuffer(firstIndex + indexCount), quadIndices.type());
        pass.drawIndexed(0, firstIndex, indexCount, 1);
    }

    private static GpuBuffer free(GpuBuffer buffer) {
        if (buffer != null) buffer.close();
        return null;
    }
}
