/*
 * Carries a map id and its colour bytes from server to client as a custom play payload. The codec
 * writes the id as a varint followed by a length-prefixed byte array, and decoding caps that array
 * at SiftMapEncoding.MAX_PACKET_BYTES. register must run before send so the clientbound type has a
 * codec. send quietly drops the payload when the player's connection cannot accept this type.
 */
package evvomex.thesift.network;

import evvomex.thesift.map.SiftMapEncoding;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record MapColorsPayload(int mapId, byte[] colors)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<MapColorsPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.fromNamespaceAndPath(
                            "the_sift",
                            "map_colors"
                    )
            );

    public static final StreamCodec<
            RegistryFriendlyByteBuf,
            MapColorsPayload
            > CODEC =
            new StreamCodec<>() {
                @Override
                public MapColorsPayload decode(
                        RegistryFriendlyByteBuf buffer
                ) {
                    return new MapColorsPayload(
                            buffer.readVarInt(),
                            buffer.readByteArray(SiftMapEncoding.MAX_PACKET_BYTES)
                    );
                }

                @Override
                public void encode(
                        RegistryFriendlyByteBuf buffer,
                        MapColorsPayload payload
                ) {
                    // Field order here must match decode: varint id first, then the
                    // length-prefixed bytes.
                    buffer.writeVarInt(payload.mapId);
                    buffer.writeByteArray(payload.colors);
                }
            };

    @Override
    public CustomPacketPayload.Type<MapColorsPayload> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay()
                .register(TYPE, CODEC);
    }

    public static void send(
            ServerPlayer player,
            int id,
            byte[] colors
    ) {

        // Players whose client has not registered this payload type are skipped, so no error is
        // raised and they get nothing.
        if (ServerPlayNetworking.canSend(player, TYPE)) {
            ServerPlayNetworking.send(
                    player,
                    new MapColorsPayload(id, colors)
            );
        }
    }
}
