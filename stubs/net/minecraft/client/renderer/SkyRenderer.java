// Stand-in for Minecraft's SkyRenderer: records the celestial draws and the sunrise fans it makes.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.world.level.MoonPhase;

import org.joml.Vector4fc;

public class SkyRenderer implements AutoCloseable {
    private final RenderSystem.AutoStorageIndexBuffer quadIndices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
    public int sunMoonAndStarsDrawn;
    public int sunriseFans;
    public boolean closed;

    public void renderSunMoonAndStars(RenderPass renderPass, PoseStack poseStack, float sunAngle, float moonAngle, float starAngle, MoonPhase moonPhase, float rainBrightness, float starBrightness) {
        // Only counts the call in this stub; the game's sky renderer draws the sun, moon and stars
        // here.
        sunMoonAndStarsDrawn++;
    }

    private void renderSunriseAndSunset(RenderPass renderPass, PoseStack poseStack, float angle, Vector4fc color) {
        renderPass.setPipeline(RenderPipelines.SUNRISE_SUNSET);
        renderPass.draw(0, 18);
        sunriseFans++;
    }

    @Override
    public void close() { closed = true; }
}
