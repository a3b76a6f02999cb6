// Stand-in for Minecraft's server-side level.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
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
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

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
    @Override public boolean addFreshEntity(net.minecraft.world.entity.Entity entity) { return super.addFreshEntity(entity); }
    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureTemplateManager() { return server.getStructureManager(); }
    public Iterable<net.minecraft.world.entity.Entity> getAllEntities() { return List.copyOf(entities); }
    public boolean areEntitiesLoaded(long chunk) { return !unloadedChunks.contains(new net.minecraft.world.level.ChunkPos((int) chunk, (int) (chunk >> 32))); }
    @Override public ServerLevel getLevel() { return this; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public StructureManager structureManager() { return structureManager; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    private final net.minecraft.world.level.chunk.PalettedContainerFactory palettedContainerFactory = new net.minecraft.world.level.chunk.PalettedContainerFactory();
    public net.minecraft.world.level.chunk.PalettedContainerFactory palettedContainerFactory() { return palettedContainerFactory; }
    public List<ServerPlayer> players() { return server.players.stream().filter(player -> player.level() == this).toList(); }
    public final Map<MapId, MapItemSavedData> maps = new HashMap<>();

    /**
     * Does nothing here; the game may freeze water, lay snow or fill a cauldron at the position.
     */
    public void tickPrecipitation(BlockPos pos) {}

    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, net.minecraft.world.level.block.Block block, long due) {}

    @Override
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) { scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay)); }

    /** Runs the block ticks that are due, on blocks that are still there. */
    public void tick() {
        gameTime++;
        for (ScheduledTick tick : List.copyOf(scheduledTicks)) {
            if (tick.due() > gameTime) continue;
            scheduledTicks.remove(tick);
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) state.tick(this, tick.pos(), getRandom());
        }
    }

    /** Loads the chunk, as the game does when asked for it. */
    public LevelChunk getChunk(int x, int z) {
        unloadedChunks.remove(new ChunkPos(x, z));
        return chunkSource.getChunkNow(x, z);
    }

    /**
     * Ignores the status and returns a new chunk object, where the game brings the chunk up to
     * that status first.
     */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status) { return new ChunkAccess(this, new ChunkPos(x, z), structureManager()); }
    @Override public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require) { return require || hasChunk(x, z) ? getChunk(x, z, status) : null; }
    @Override public boolean hasChunk(int x, int z) { return !unloadedChunks.contains(new ChunkPos(x, z)); }

    /** The nearest structure start in the tag, within the radius in chunks, skipping those a map already points at. */
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos origin, int radius, boolean skipKnownStructures) {
        Set<Structure> wanted = registryAccess().lookupOrThrow(Registries.STRUCTURE) instanceof MappedRegistry<Structure> structures
                ? structures.getTagOrEmpty(tag) : Set.of();
        BlockPos best = null;
        // Scans only the starts already recorded, where the game also searches structure
        // placements and may load chunks to find one.
        for (StructureStart start : structureManager().starts) {
            if (!wanted.contains(start.getStructure()) || !start.isValid() || skipKnownStructures && start.getReferences() > 0) continue;
            BlockPos center = start.getChunkCenter();
            if (Math.max(Math.abs((center.getX() >> 4) - (origin.getX() >> 4)), Math.abs((center.getZ() >> 4) - (origin.getZ() >> 4))) > radius) continue;
            if (best == null || center.distSqr(origin) < best.distSqr(origin)) best = center;
        }
        return best;
    }

    @Override
    public void onBlockStateChange(BlockPos pos, BlockState previous, BlockState current) { updatePOIOnBlockStateChange(pos, previous, current); }

    /**
     * Does nothing here; the game updates the points of interest held for that block.
     */
    public void updatePOIOnBlockStateChange(BlockPos pos, BlockState previous, BlockState current) {}

    public int sendParticles(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particle(options, x, y, z, count));
        // Always 1 here; the game sends to each player in range and returns how many it sent to.
        return 1;
    }
}
