// Stand-in for Minecraft's server-side play connection: a move packet moves the player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public final java.util.List<net.minecraft.network.protocol.Packet<?>> sent = new java.util.ArrayList<>();

    public void send(net.minecraft.network.protocol.Packet<?> packet) { sent.add(packet); }

    /**
     * Sets the position without the game's movement checks.
     */
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) { player.setPos(packet.x(), packet.y(), packet.z()); }
}
