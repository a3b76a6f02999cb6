// Stand-in for Minecraft's MusicManager: the track playing, and the ticks until the next one starts.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;

public class MusicManager {
    private final Minecraft minecraft;
    private SoundEvent currentMusic;
    private int nextSongDelay = 100;

    public MusicManager(Minecraft minecraft) { this.minecraft = minecraft; }

    public void startPlaying(SoundEvent music) { currentMusic = music; }
    public SoundEvent currentMusic() { return currentMusic; }
    public int nextSongDelay() { return nextSongDelay; }
    public void stopPlaying() { currentMusic = null; }

    /** Counts down to the next track while none plays. */
    public void tick() {
        if (currentMusic == null && nextSongDelay > 0) nextSongDelay--;
    }
}
