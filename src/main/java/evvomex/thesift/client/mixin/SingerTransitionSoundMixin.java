/*
 * Plays a transition sound on the client once for each Singer phase. The fields hold the last
 * phase seen, whether that phase's sound has started, and the playing instance. A phase change
 * stops any sound still playing and resets the flag. The new sound starts once the camera is
 * within a radius set by the singer's transition volume.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.sound.SingerTransitionSound;
import evvomex.thesift.entity.SingerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SingerEntity.class)
public abstract class SingerTransitionSoundMixin {
    @Unique
    private int theSift$soundPhase;

    @Unique
    private boolean theSift$heardPhase;

    @Unique
    private SingerTransitionSound theSift$transitionSound;

    @Inject(method = "tick", at = @At("RETURN"))
    private void theSift$followSingerPhase(CallbackInfo ci) {
        SingerEntity singer = (SingerEntity) (Object) this;
        Minecraft client = Minecraft.getInstance();
        if (client.level != singer.level()) {
            return;
        }
        int phase = singer.phase();
        // The fields start at 0, so a singer first seen in phase 0 registers no change.
        if (phase != this.theSift$soundPhase) {
            if (this.theSift$transitionSound != null) {
                client.getSoundManager().stop(this.theSift$transitionSound);
            }
            this.theSift$transitionSound = null;
            this.theSift$soundPhase = phase;
            this.theSift$heardPhase = false;
        }

        Entity camera = client.getCameraEntity();
        // The radius is 16 blocks times the volume: volume 2 gives 32, which is compared with the
        // squared distance as 1024.
        double radius = 16.0F * singer.transitionSoundVolume();
        if (
                phase == 0
                        || this.theSift$heardPhase
                        || singer.isSilent()
                        || camera == null
                        || camera.distanceToSqr(singer) >= radius * radius
        ) {
            return;
        }
        this.theSift$heardPhase = true;
        this.theSift$transitionSound = new SingerTransitionSound(singer, phase);
        client.getSoundManager().play(this.theSift$transitionSound);
    }
}
