/*
 * Wraps the server's handling of a movement packet, recording where the player stood before the
 * move and passing it to SiftTeleportManager.onPlayerMovement afterwards.
 */
package evvomex.thesift.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import evvomex.thesift.world.SiftTeleportManager;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class SiftPortalMovementMixin {
    @Shadow
    public ServerPlayer player;

    @WrapMethod(method = "handleMovePlayer")
    private void theSift$recordPortalCrossing(ServerboundMovePlayerPacket packet, Operation<Void> original) {
        ServerLevel level = player.level();

        // Off the server thread, the packet is passed on unchanged, with no starting position
        // recorded and no notification.
        if (!level.getServer().isSameThread()) {
            original.call(packet);
            return;
        }

        // The position is captured before the original call, so from is the player's position
        // before this packet moved them.
        Vec3 from = player.position();
        original.call(packet);

        // If handling the packet moved the player to another level, no notification is made,
        // because from belongs to the old level.
        if (player.level() == level) {
            SiftTeleportManager.onPlayerMovement(player, from);
        }
    }
}
