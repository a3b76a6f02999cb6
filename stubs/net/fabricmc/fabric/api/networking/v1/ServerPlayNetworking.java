// Stand-in for Fabric API's server play networking: what is sent to a player lands in that player's inbox.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().get(type) != null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) { player.inbox.add(payload); }
}
