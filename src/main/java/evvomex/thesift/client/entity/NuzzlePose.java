/*
 * Stateless helpers that compute the Nuzzle's shadow size and its head pitch and offsets from body
 * width and grazing values.
 */
package evvomex.thesift.client.entity;

import net.minecraft.util.Mth;

public final class NuzzlePose {
    private NuzzlePose() {
    }

    public static float shadowRadius(float bodyWidth) {
        return 0.65F * bodyWidth / 0.9F;
    }

    public static float headPitch(float grazePhase) {
        // Clamped to ±0.5 and then negated, so a phase of 2.0 gives -0.5.
        return -Mth.clamp(grazePhase * 0.45F, -0.5F, 0.5F);
    }

    public static float headY(float grazing) {
        return -5.0F * Mth.clamp(grazing, 0.0F, 1.0F);
    }

    public static float headZ(float pitch) {
        return -Math.max(0.0F, 1.1F - 2.0F * Mth.cos(pitch) + 4.0F * Math.abs(Mth.sin(pitch)));
    }
}
