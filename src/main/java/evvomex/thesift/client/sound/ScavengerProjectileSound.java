package evvomex.thesift.client.sound;

import evvomex.thesift.entity.ScavengerProjectileEntity;
import evvomex.thesift.sound.ModSounds;

/** Looping sound that follows a Scavenger projectile, by the Monarch projectile sound's rules. */
public final class ScavengerProjectileSound extends MonarchProjectileSound {
    public ScavengerProjectileSound(ScavengerProjectileEntity projectile) {
        super(projectile, ModSounds.SCAVENGER_PROJECTILE_LOOP);
    }
}
