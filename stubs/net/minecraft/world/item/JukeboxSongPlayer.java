// Stand-in for Minecraft's JukeboxSongPlayer: whether a song is playing.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelAccessor;

public class JukeboxSongPlayer {
    private Holder<JukeboxSong> song;

    public boolean isPlaying() { return song != null; }
    /**
     * Only records the song; Minecraft's also starts its sound.
     */
    public void play(LevelAccessor level, Holder<JukeboxSong> song) { this.song = song; }
    public void stop(LevelAccessor level, net.minecraft.world.level.block.state.BlockState state) { song = null; }
}
