package evvomex.thesift.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Clientbound: a portal or rift transfer starts, or one that was announced does not happen.
 */
public record RiftLoadingPayload(boolean start, boolean rift) implements CustomPacketPayload {
    public static final Type<RiftLoadingPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("the_sift", "rift_loading"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RiftLoadingPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, RiftLoadingPayload::start, ByteBufCodecs.BOOL, RiftLoadingPayload::rift, RiftLoadingPayload::new);

    @Override public Type<RiftLoadingPayload> type() { return TYPE; }

    /** Must run before any send. */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
    }

    /** Clients that cannot receive the payload are skipped. */
    public static void send(ServerPlayer player, boolean start, boolean rift) {
        if (ServerPlayNetworking.canSend(player, TYPE)) ServerPlayNetworking.send(player, new RiftLoadingPayload(start, rift));
    }
}
