/*
 * Plays a looping hostile-category sound pinned to a projectile entity. The constructor sets the
 * loop, volume and pitch and copies the projectile's position. Each tick then either stops the
 * sound or moves it to the projectile's current coordinates. It stops when the projectile is
 * removed or silent, is in a level other than the client's, or is more than 20 blocks from the
 * camera. Subclasses reuse these rules with another sound event through the protected constructor.
 */
package evvomex.thesift.client.sound;

import evvomex.thesift.entity.MonarchProjectileEntity;
import evvomex.thesift.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** Looping sound that follows a Monarch projectile while the camera is within 20 blocks. */
public class MonarchProjectileSound extends AbstractTickableSoundInstance {
    private final Entity projectile;

    public MonarchProjectileSound(MonarchProjectileEntity projectile) {
        this(projectile, ModSounds.MONARCH_PROJECTILE_LOOP);
    }

    /** The same loop and rules for another projectile's sound. */
    protected MonarchProjectileSound(Entity projectile, SoundEvent loop) {
        super(loop, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.projectile = projectile;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.3F;
        this.pitch = 0.75F;
        // Sets the position before the first tick, so the sound starts at the projectile rather
        // than at the default coordinates.
        updatePosition();
    }

    @Override public boolean canPlaySound() { return !this.projectile.isRemoved() && !this.projectile.isSilent(); }

    @Override
    public void tick() {
        Minecraft client = Minecraft.getInstance();
        Entity camera = client.getCameraEntity();
        // Compares squared distance with 20 * 20 = 400, so no square root is taken; a camera 21
        // blocks away gives 441 and stops the sound.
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
