/*
 * Plays the Singer's emerge sound for phase 1 and its dig sound for any other phase, at a volume
 * the Singer supplies. Each tick stops the sound once the Singer is removed, is silent, is in a
 * phase other than the one given at construction, or is in a level other than the client's.
 * Otherwise the sound moves to the Singer's position.
 */
package evvomex.thesift.client.sound;

import evvomex.thesift.entity.SingerEntity;
import evvomex.thesift.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Positional sound that follows a Singer while it emerges (phase 1) or digs (any other phase).
 * It stops once the Singer's transition phase no longer matches.
 */
public final class SingerTransitionSound extends AbstractTickableSoundInstance {
    private final SingerEntity singer;
    private final int phase;

    public SingerTransitionSound(SingerEntity singer, int phase) {
        super(phase == 1 ? ModSounds.SINGER_EMERGE : ModSounds.SINGER_DIG,
                SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.singer = singer;
        this.phase = phase;
        this.volume = singer.transitionSoundVolume();
        // Sets the position before the first tick, so the sound starts at the Singer.
        updatePosition();
    }

    @Override public boolean canPlaySound() {
        // Comparing with the phase stored at construction ends this sound as soon as the Singer
        // changes phase.
        return !singer.isRemoved() && !singer.isSilent() && singer.phase() == phase;
    }

    @Override public void tick() {
        if (!canPlaySound() || Minecraft.getInstance().level != singer.level()) stop();
        else updatePosition();
    }

    private void updatePosition() {
        this.x = singer.getX();
        this.y = singer.getY();
        this.z = singer.getZ();
    }
}
