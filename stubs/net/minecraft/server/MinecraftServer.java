// Stand-in for Minecraft's server: one level, its players and a tick count.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    public final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    public ServerLevel overworld() { return overworld; }
    public int getTickCount() { return tickCount; }
    public void tick() { tickCount++; }
}
