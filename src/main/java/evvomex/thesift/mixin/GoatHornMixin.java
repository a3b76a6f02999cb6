/*
 * When a goat horn or other InstrumentItem is played on the server, the singer summoner is
 * notified. The player earns the song_of_the_past advancement when the summoner reports they were
 * near a frame.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.advancement.ModAdvancements;
import evvomex.thesift.entity.SingerSummoner;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.InstrumentItem;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InstrumentItem.class)
public abstract class GoatHornMixin {
    /**
     * The HEAD injection is not cancellable, so the instrument still plays normally. Client-side
     * calls return immediately.
     */
    @Inject(method = "play", at = @At("HEAD"))
    private static void theSift$onInstrumentFinished(Level level, Player player, Instrument instrument,
                                                    CallbackInfo ci) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // onGoatHornFinished runs for every server-side play, whatever the player type. Its
        // boolean result only gates the award, which requires a ServerPlayer.
        boolean nearFrame = SingerSummoner.onGoatHornFinished(serverLevel, player);
        if (player instanceof ServerPlayer serverPlayer && nearFrame) {
            ModAdvancements.award(serverPlayer, "story/song_of_the_past");
        }
    }
}
