// Stand-in for Minecraft's client-side level.
package net.minecraft.client.multiplayer;

public class ClientLevel {}
