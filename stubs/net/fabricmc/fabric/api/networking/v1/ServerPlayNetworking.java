// Stand-in for Fabric API's server play networking: what is sent to a player lands in that player's inbox; receivers are kept by payload type.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static final java.util.Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new java.util.HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.put(type, handler) == null;
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(net.minecraft.server.MinecraftServer server, ServerPlayer player) {}

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().get(type) != null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) { player.inbox.add(payload); }
}
