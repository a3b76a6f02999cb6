// Stand-in for Minecraft's player move packet: where the client says the player now is.
package net.minecraft.network.protocol.game;

public record ServerboundMovePlayerPacket(double x, double y, double z) {}
