// Stand-in for Minecraft's server-side player.
package net.minecraft.server.level;

public class ServerPlayer {
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level) { this.level = level; }

    public ServerLevel level() { return level; }
}
