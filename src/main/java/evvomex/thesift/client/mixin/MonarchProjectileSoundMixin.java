/*
 * Runs on every entity tick but acts only for Monarch projectiles, keeping a looping sound
 * instance going for each one on the client. The field holds the sound last started for that
 * entity. It is replaced when it has stopped or the sound manager no longer plays it.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.sound.MonarchProjectileSound;
import evvomex.thesift.entity.MonarchProjectileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class MonarchProjectileSoundMixin {
    @Unique
    private MonarchProjectileSound theSift$projectileSound;

    @Inject(method = "tick", at = @At("TAIL"))
    private void theSift$tickProjectileSound(CallbackInfo ci) {
        if (!((Object) this instanceof MonarchProjectileEntity projectile) || projectile.isRemoved() || projectile.isSilent()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Entities from a level other than the one the client shows are skipped.
        if (client.level != projectile.level()) {
            return;
        }
        Entity camera = client.getCameraEntity();
        // 256 is a squared distance, so only projectiles within 16 blocks of the camera get a
        // sound.
        if (camera == null || camera.distanceToSqr(projectile) > 256.0) {
            return;
        }
        // Once a sound exists, it is rechecked only every 20 ticks, for example at tickCount 40
        // but not 41.
        if (theSift$projectileSound != null && projectile.tickCount % 20 != 0) {
            return;
        }
        if (
                theSift$projectileSound == null
                        || theSift$projectileSound.isStopped()
                        || !client.getSoundManager().isActive(theSift$projectileSound)
        ) {
            theSift$projectileSound = new MonarchProjectileSound(projectile);
            client.getSoundManager().play(theSift$projectileSound);
        }
    }
}
