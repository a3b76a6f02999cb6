package evvomex.thesift.client.compat;

import java.awt.Color;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.material.FogType;

/** Client-side checks and colours used around shader pack rendering of The Sift. */
public final class SiftSkyShaderCompat {
    private SiftSkyShaderCompat() {
    }

    public static int cloudTint(long ticks) {
        // Hue cycles every 1800 ticks. floorMod keeps negative ticks in range, so tick 900 gives
        // hue 0.5.
        return Color.HSBtoRGB(Math.floorMod(ticks, 1_800L) / 1_800.0f, 0.42f, 1.0f);
    }

    /** True while a shader pack renders The Sift with the camera in open air and the player's sight unimpaired. */
    public static boolean restoreSky() {
        Minecraft client = Minecraft.getInstance();
        // A missing player counts as unimpaired. Any fluid in the camera, blindness or darkness
        // leaves the pack's own sky.
        return client.level != null && client.level.dimension().equals(TheSiftDimension.LEVEL_KEY)
                && SiftShaderCompat.isShaderPackInUse()
                && client.gameRenderer.mainCamera().getFluidInCamera() == FogType.NONE
                && (client.player == null || (!client.player.hasEffect(MobEffects.BLINDNESS)
                && !client.player.hasEffect(MobEffects.DARKNESS)));
    }
}
