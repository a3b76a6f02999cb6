/*
 * Reads the jump key on the local player each tick and treats it as a flight input only when the
 * press began while the player was already fall-flying. The result goes to the player's monarch
 * flight state every tick. It is sent to the server only when it changes.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.item.MonarchFlightAccess;
import evvomex.thesift.network.MonarchFlightPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class MonarchFlightInputMixin {
    @Unique
    private boolean theSift$jumpHeld;
    @Unique
    private boolean theSift$jumpWasDown;
    @Unique
    private boolean theSift$pressedDuringFlight;

    @Inject(method = "tick", at = @At("HEAD"))
    private void theSift$readJump(CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        // The jump key counts only when no screen is open, so keys pressed inside a menu are
        // ignored.
        boolean down = client.gui.screen() == null && client.options.keyJump.isDown();
        LocalPlayer player = (LocalPlayer) (Object) this;
        if (!down) {
            theSift$pressedDuringFlight = false;
        } else if (!theSift$jumpWasDown) {
            // On the tick the key first goes down, whether flight is underway is latched. A jump
            // held through take-off therefore does not count until it is released and pressed
            // again.
            theSift$pressedDuringFlight = player.isFallFlying();
        }
        theSift$jumpWasDown = down;
        boolean held = down && theSift$pressedDuringFlight;
        ((MonarchFlightAccess) this).theSift$monarchFlight().updateInput(player, held);
        // Only changes are sent, so the server gets one packet per press or release rather than
        // one per tick.
        if (held != theSift$jumpHeld) {
            theSift$jumpHeld = held;
            ClientPlayNetworking.send(new MonarchFlightPayload(held));
        }
    }
}
