/*
 * Runs on every entity tick but acts only for Scavenger projectiles, starting a sound instance for
 * each one near the client camera. The field keeps the instance last started for that entity. A
 * new one is created and played when none exists, when it has stopped, or when the sound manager
 * no longer treats it as active.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.client.sound.ScavengerProjectileSound;
import evvomex.thesift.entity.ScavengerProjectileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class ScavengerProjectileSoundMixin {
    @Unique
    private ScavengerProjectileSound theSift$projectileSound;

    @Inject(method = "tick", at = @At("TAIL"))
    private void theSift$tickProjectileSound(CallbackInfo ci) {
        if (!((Object) this instanceof ScavengerProjectileEntity projectile) || projectile.isRemoved() || projectile.isSilent()) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // The projectile must belong to the level the client is showing.
        if (client.level != projectile.level()) {
            return;
        }
        Entity camera = client.getCameraEntity();
        // The squared distance 256 limits this to projectiles within 16 blocks of the camera.
        if (camera == null || camera.distanceToSqr(projectile) > 256.0) {
            return;
        }
        // After the first start, the sound's state is checked only when tickCount is a multiple of
        // 20, which is once a second at 20 ticks per second.
        if (theSift$projectileSound != null && projectile.tickCount % 20 != 0) {
            return;
        }
        if (
                theSift$projectileSound == null
                        || theSift$projectileSound.isStopped()
                        || !client.getSoundManager().isActive(theSift$projectileSound)
        ) {
            theSift$projectileSound = new ScavengerProjectileSound(projectile);
            client.getSoundManager().play(theSift$projectileSound);
        }
    }
}
