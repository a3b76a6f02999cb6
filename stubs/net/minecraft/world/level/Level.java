// Stand-in for Minecraft's Level: its blocks and block entities in maps, its entities, particles, block light, unloaded chunks, weather and clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public abstract class Level implements LevelAccessor, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final Map<BlockPos, Integer> blockLight = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();
    public final Set<ChunkPos> unloadedChunks = new HashSet<>();
    public Holder<Biome> biome = Holder.direct(new Biome());
    public Difficulty difficulty = Difficulty.NORMAL;
    public boolean raining;
    public boolean thundering;
    public long clockTime;
    public long gameTime;
    public BlockPos spawnPos = new BlockPos(0, 64, 0);
    private final RandomSource random = RandomSource.create(0L);
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final int minY;
    private final int height;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int minY, int height) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.minY = minY;
        this.height = height;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", name));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public abstract RegistryAccess registryAccess();
    @Override public int getMinY() { return minY; }
    /** One above the highest block, as the mod's searches count it. */
    public int getMaxY() { return minY + height; }
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public Difficulty getDifficulty() { return difficulty; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }
    public long getDefaultClockTime() { return clockTime; }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public boolean hasChunkAt(BlockPos pos) { return !unloadedChunks.contains(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4)); }
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.BLOCK ? blockLight.getOrDefault(pos, 0) : 15; }
    @Override public boolean isInsideBuildHeight(int y) { return y >= minY && y < minY + height; }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /** One above the highest block that counts for the kind: any block for the surface, a solid block or fluid for motion. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = minY;
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            BlockPos pos = block.getKey();
            BlockState state = block.getValue();
            boolean counts = type == Heightmap.Types.WORLD_SURFACE ? !state.isAir() : state.blocksMotion() || !state.getFluidState().isEmpty();
            if (pos.getX() == x && pos.getZ() == z && counts && !state.isAir()) top = Math.max(top, pos.getY() + 1);
        }
        return top;
    }

    public boolean canSeeSky(BlockPos pos) { return getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) <= pos.getY(); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState previous = getBlockState(pos);
        blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity entity = entityBlock.newBlockEntity(pos, state);
            entity.setLevel(this);
            blockEntities.put(pos, entity);
        } else {
            blockEntities.remove(pos);
        }
        onBlockStateChange(pos, previous, state);
        return true;
    }

    public void onBlockStateChange(BlockPos pos, BlockState previous, BlockState current) {}
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }
    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {}
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(options, x, y, z, 1));
    }

    /** A particle, or a burst of them, that the level was asked to show. */
    public record Particle(ParticleOptions options, double x, double y, double z, int count) {}
}
