/*
 * Sends one held flag from client to server and applies it to the sending player's monarch flight
 * state. register adds the serverbound codec and a global receiver together, so both are in place
 * once it returns. The receiver passes each payload to updateInput through the player cast to
 * MonarchFlightAccess.
 */
package evvomex.thesift.network;

import evvomex.thesift.item.MonarchFlightAccess;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MonarchFlightPayload(boolean held) implements CustomPacketPayload {
    public static final Type<MonarchFlightPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("the_sift", "monarch_flight"));
    /**
     * The codec writes only the boolean, as a single byte, and rebuilds the record from it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MonarchFlightPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, MonarchFlightPayload::held, MonarchFlightPayload::new);
    @Override public Type<MonarchFlightPayload> type() { return TYPE; }
    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(TYPE, CODEC);
        // The handler posts its work to the server thread with execute, so the player state is
        // changed there rather than on the thread that received the packet.
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> context.server().execute(() ->
                ((MonarchFlightAccess) context.player()).theSift$monarchFlight().updateInput(context.player(), payload.held)
        ));
    }
}
