// Stand-in for Minecraft's server: its world folder, levels by key, players, registries, advancements, command storage and clocks, and a tick count.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.CommandStorage;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Only the overworld is created here; the game's server also loads the nether and the end.
 */
public class MinecraftServer {
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    public final List<ServerPlayer> players = new ArrayList<>();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final CommandStorage commandStorage;
    private final ServerClockManager clockManager = new ServerClockManager();
    private final Path worldPath;
    private final Thread serverThread = Thread.currentThread();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private int tickCount;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        commandStorage = CommandStorage.load(worldPath.resolve("data"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 384, null));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public CommandStorage getCommandStorage() { return commandStorage; }
    public ServerClockManager clockManager() { return clockManager; }
    public StructureTemplateManager getStructureManager() { return structureManager; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    /**
     * Saving writes only command storage here; the game's save also writes levels, players and
     * level data.
     */
    public void saveEverything() { commandStorage.save(worldPath.resolve("data")); }
    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()).normalize(); }
    public int getTickCount() { return tickCount; }
    /** Runs the task on the server thread; the stand-in has only the one thread. */
    public void execute(Runnable task) { task.run(); }
    /**
     * Each call wraps the players in a new PlayerList; the game's server keeps one.
     */
    public net.minecraft.server.players.PlayerList getPlayerList() { return new net.minecraft.server.players.PlayerList(players); }
    public void tick() {
        tickCount++;
        levels.values().forEach(ServerLevel::tick);
        clockManager.tick();
    }
}
