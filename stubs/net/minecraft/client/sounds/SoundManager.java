// Stand-in for Minecraft's SoundManager: the sounds playing now; tickable ones tick each client tick and leave when stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /**
     * A sound counts as playing as soon as it is added, and nothing is heard.
     */
    public void play(SoundInstance sound) {
        if (sound instanceof AbstractTickableSoundInstance tickable && !tickable.canPlaySound()) return;
        playing.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }
    public void stop(SoundInstance sound) { playing.remove(sound); }
    public List<SoundInstance> playing() { return List.copyOf(playing); }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (!(sound instanceof AbstractTickableSoundInstance tickable)) continue;
            tickable.tick();
            if (tickable.isStopped()) playing.remove(sound);
        }
    }
}
