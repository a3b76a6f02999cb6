/*
 * Hands each level chunk to SiftFlowerHabitat.survey when its post-load step ends.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.worldgen.SiftFlowerHabitat;

import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelChunk.class)
public abstract class SiftFlowerSurveyMixin {
    /**
     * Because the hook is at TAIL, the survey sees the chunk after vanilla post-load work has
     * finished.
     */
    @Inject(method = "runPostLoad", at = @At("TAIL"))
    private void theSift$surveyOriginalFlowers(CallbackInfo ci) {
        SiftFlowerHabitat.survey((LevelChunk) (Object) this);
    }
}
