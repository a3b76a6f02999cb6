/*
 * Replaces the sun, moon and stars in the Sift with a procedural sky when no shader pack is
 * active, and adds an orange horizon glow scaled by the tide blend. The head hook draws, then
 * cancels the vanilla method. Other dimensions and shader-pack sessions fall through to vanilla.
 * The invoker reuses vanilla's sunrise fan for the glow, and the close hook releases the
 * procedural renderer together with the sky renderer.
 */
package evvomex.thesift.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.commands.RenderPass;

import evvomex.thesift.client.compat.SiftShaderCompat;
import evvomex.thesift.client.render.SiftProceduralSkyRenderer;
import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.world.level.MoonPhase;

import org.joml.Vector4f;
import org.joml.Vector4fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public abstract class SiftSkyRendererMixin {
    @Shadow
    @Final
    private RenderSystem.AutoStorageIndexBuffer quadIndices;

    @Invoker("renderSunriseAndSunset")
    public abstract void theSift$vanillaSunrise(RenderPass renderPass, PoseStack poseStack, float angle, Vector4fc color);

    @Inject(method = "renderSunMoonAndStars", at = @At("HEAD"), cancellable = true)
    private void theSift$renderProceduralSky(
            RenderPass renderPass,
            PoseStack poseStack,
            float sunAngle,
            float moonAngle,
            float starAngle,
            MoonPhase moonPhase,
            float rainBrightness,
            float starBrightness,
            CallbackInfo ci
    ) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            return;
        }
        if (SiftShaderCompat.isShaderPackInUse()) {
            // Leave the sky to the active shader pack.
            return;
        }

        SiftProceduralSkyRenderer.render(poseStack, level, renderPass, this.quadIndices);
        // The glow is skipped when the thrive blend for the current clock time is at or below
        // 0.001.
        float thrive = SiftTides.thriveBlend(level.getDefaultClockTime());
        if (thrive > 0.001F) {
            // The alpha scales with thrive and rainBrightness. For example, thrive 0.5 at full
            // brightness gives about 0.186.
            Vector4f color = new Vector4f(0.93725490F, 0.63921569F, 0.20F,
                    0.37254903F * thrive * rainBrightness);
            // The fan is drawn four times, turned a further 90 degrees about the vertical axis
            // each time, to ring the whole horizon. Push and pop keep the rotations from stacking.
            for (int direction = 0; direction < 4; direction++) {
                poseStack.pushPose();
                poseStack.rotateDegrees(Axis.YP, direction * 90.0F);
                theSift$vanillaSunrise(renderPass, poseStack, 0.0F, color);
                poseStack.popPose();
            }
        }
        // The vanilla method is cancelled only after the procedural sky and glow are drawn.
        ci.cancel();
    }

    @Inject(method = "close", at = @At("TAIL"))
    private void theSift$closeProceduralSky(CallbackInfo ci) {
        SiftProceduralSkyRenderer.close();
    }
}
