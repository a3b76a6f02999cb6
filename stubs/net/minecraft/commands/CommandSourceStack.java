// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and what it was told.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    public final List<Component> successes = new ArrayList<>();
    public final List<Component> failures = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;

    public CommandSourceStack(MinecraftServer server) { this(server, server.overworld(), Vec3.ZERO); }

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position) {
        this.server = server;
        this.level = level;
        this.position = position;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    /**
     * Every message is recorded and the broadcast flag is ignored. Minecraft also sends the
     * message to operators when that flag is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { successes.add(message.get()); }
    public void sendFailure(Component message) { failures.add(message); }
}
