// Stand-in for Minecraft's server-side level.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final StructureManager structureManager = new StructureManager();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    private final Holder<WorldClock> defaultClock;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, Holder<WorldClock> defaultClock) {
        super(dimension, false, minY, height);
        this.server = server;
        this.defaultClock = defaultClock;
    }

    /** The ticks of the dimension's default clock; without one, the level's own count. */
    @Override
    public long getDefaultClockTime() {
        return defaultClock == null ? super.getDefaultClockTime() : server.clockManager().getInstance(defaultClock).totalTicks();
    }

    public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public StructureManager structureManager() { return structureManager; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public List<ServerPlayer> players() { return server.players.stream().filter(player -> player.level() == this).toList(); }
    public void tickPrecipitation(BlockPos pos) {}

    @Override
    public void onBlockStateChange(BlockPos pos, BlockState previous, BlockState current) { updatePOIOnBlockStateChange(pos, previous, current); }

    public void updatePOIOnBlockStateChange(BlockPos pos, BlockState previous, BlockState current) {}

    public int sendParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particle(options, x, y, z, count));
        return 1;
    }
}
