// Stand-in for Minecraft's InstrumentItem: a horn; playing it sounds its instrument for everyone in range.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class InstrumentItem extends Item {
    public InstrumentItem(Item.Properties properties) { super(properties); }

    public static void play(Level level, Player player, Instrument instrument) {
        level.playSound(player, player.getX(), player.getY(), player.getZ(), instrument.soundEvent().value(), SoundSource.RECORDS, instrument.range() / 16.0F, 1.0F);
    }
}
