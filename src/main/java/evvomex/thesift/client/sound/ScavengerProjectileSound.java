package evvomex.thesift.client.sound;

import evvomex.thesift.entity.ScavengerProjectileEntity;
import evvomex.thesift.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** Looping sound that follows a Scavenger projectile while the camera is within 20 blocks. */
public final class ScavengerProjectileSound extends AbstractTickableSoundInstance {
    private final ScavengerProjectileEntity projectile;

    public ScavengerProjectileSound(ScavengerProjectileEntity projectile) {
        super(ModSounds.SCAVENGER_PROJECTILE_LOOP, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.projectile = projectile;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.3F;
        this.pitch = 0.75F;
        updatePosition();
    }

    @Override public boolean canPlaySound() { return !this.projectile.isRemoved() && !this.projectile.isSilent(); }

    @Override
    public void tick() {
        Minecraft client = Minecraft.getInstance();
        Entity camera = client.getCameraEntity();
        if (!canPlaySound() || client.level != this.projectile.level()
                || camera == null || camera.distanceToSqr(this.projectile) > 20.0 * 20.0)
            stop();
        else updatePosition();
    }

    private void updatePosition() {
        this.x = this.projectile.getX();
        this.y = this.projectile.getY();
        this.z = this.projectile.getZ();
    }
}
