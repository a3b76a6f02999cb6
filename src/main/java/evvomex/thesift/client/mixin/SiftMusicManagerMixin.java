/*
 * Restarts music when the client moves into or out of the Sift dimension. Each music tick compares
 * whether the current level is the Sift with the state seen last. On a change, it stops the
 * current track and sets the next-song delay to 100 ticks.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public abstract class SiftMusicManagerMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @Shadow
    private int nextSongDelay;

    @Shadow
    public abstract void stopPlaying();

    @Unique
    private boolean theSift$wasInSift;

    @Inject(method = "tick", at = @At("HEAD"))
    private void theSift$changeDimensionMusic(CallbackInfo ci) {
        ClientLevel level = this.minecraft.level;
        LocalPlayer player = this.minecraft.player;
        // While a level exists but the player is missing or still in another level, the check is
        // skipped, so a half-finished switch is not read as a change.
        if (level != null && (player == null || player.level() != level)) {
            return;
        }
        // A missing level with a player present is also transitional. With both null, inSift is
        // false, so leaving to no level counts as leaving the Sift.
        if (level == null && player != null) {
            return;
        }

        boolean inSift = level != null && level.dimension().equals(TheSiftDimension.LEVEL_KEY);
        if (inSift != this.theSift$wasInSift) {
            this.theSift$wasInSift = inSift;
            this.stopPlaying();
            this.nextSongDelay = 100;
        }
    }
}
