// Stand-in for Minecraft's client connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {}
