// Stand-in for Minecraft's JukeboxBlockEntity: it holds a song player; its tick does nothing more here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private final JukeboxSongPlayer songPlayer = new JukeboxSongPlayer();

    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.JUKEBOX, pos, state); }

    public JukeboxSongPlayer getSongPlayer() { return songPlayer; }

    public static void tick(Level level, BlockPos pos, BlockState state, JukeboxBlockEntity jukebox) {}
}
