// Stand-in for Minecraft's Level: its blocks and block entities in maps, its entities, particles, sounds, block light, unloaded chunks, weather and clock.
package net.minecraft.world.level;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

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
    /**
     * Seeded with 0, so its rolls repeat from run to run, unlike the level random in Minecraft.
     */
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
    /**
     * Jumps between 0 and 1 and ignores partialTick, where Minecraft fades rain in and out.
     */
    public float getRainLevel(float partialTick) { return raining ? 1.0F : 0.0F; }
    public boolean isThundering() { return thundering; }
    public long getDefaultClockTime() { return clockTime; }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public boolean hasChunkAt(BlockPos pos) { return !unloadedChunks.contains(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4)); }
    /**
     * Sky light is always 15 here, whatever the position or time, unlike Minecraft.
     */
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.BLOCK ? blockLight.getOrDefault(pos, 0) : 15; }
    @Override public boolean isInsideBuildHeight(int y) { return y >= minY && y < minY + height; }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /** One above the highest block that counts for the kind: any block for the surface, a solid block or fluid for motion. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans every stored block instead of reading a heightmap as Minecraft does.
        int top = minY;
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            BlockPos pos = block.getKey();
            BlockState state = block.getValue();
            // Every kind but WORLD_SURFACE uses the motion rule, so kinds that skip leaves or
            // fluids in Minecraft are not told apart here.
            boolean counts = type == Heightmap.Types.WORLD_SURFACE ? !state.isAir() : state.blocksMotion() || !state.getFluidState().isEmpty();
            if (pos.getX() == x && pos.getZ() == z && counts && !state.isAir()) top = Math.max(top, pos.getY() + 1);
        }
        return top;
    }

    public boolean canSeeSky(BlockPos pos) { return getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) <= pos.getY(); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /**
     * Ignores flags and recursion, sends no neighbour updates and makes a new block entity on
     * every call; it returns true even outside the build height or when nothing changed, where
     * Minecraft returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        pos = pos.immutable();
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
        state.onPlace(this, pos, previous, false);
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
    public final List<SoundEvent> sounds = new ArrayList<>();
    /**
     * Only records the sound; the position, volume and pitch are dropped.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound); }
    public void playSound(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, at.getX(), at.getY(), at.getZ(), sound, source, volume, pitch); }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound); }

    public long seed;
    public final net.minecraft.world.level.gamerules.GameRules gameRules = new net.minecraft.world.level.gamerules.GameRules();
    public final List<String> levelEvents = new ArrayList<>();

    public net.minecraft.world.level.gamerules.GameRules getGameRules() { return gameRules; }
    public long getSeed() { return seed; }
    public void levelEvent(int type, BlockPos pos, int data) { levelEvents.add(type + "@" + pos); }
    public void broadcastEntityEvent(Entity entity, byte event) {}
    public void updateNeighborsAt(BlockPos pos, net.minecraft.world.level.block.Block block) {}
    /**
     * Ignores the position, so the result does not vary with the chunk or the time as it does in
     * Minecraft.
     */
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new net.minecraft.world.DifficultyInstance(difficulty, difficulty.getId()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, java.util.function.Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && area.intersects(entity.getBoundingBox()) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, entity -> true); }

    public List<Entity> getEntities(Entity except, AABB area, java.util.function.Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, entity -> entity != except && filter.test(entity));
    }

    public List<? extends Player> players() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); }

    public Player getNearestPlayer(double x, double y, double z, double distance, java.util.function.Predicate<Entity> filter) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            if (filter.test(player) && player.distanceToSqr(x, y, z) < best) {
                best = player.distanceToSqr(x, y, z);
                nearest = player;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(Entity from, double distance) { return getNearestPlayer(from.getX(), from.getY(), from.getZ(), distance, Entity::isAlive); }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    public Entity getEntity(java.util.UUID id) {
        for (Entity entity : entities) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    /** The collision boxes of the blocks that meet the area, placed in the world. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB area) {
        // The entity is ignored, and a shape counts when its bounding box meets the area.
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x <= (int) Math.floor(area.maxX); x++)
            for (int y = (int) Math.floor(area.minY); y <= (int) Math.floor(area.maxY); y++)
                for (int z = (int) Math.floor(area.minZ); z <= (int) Math.floor(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos).move(x, y, z);
                    if (!shape.isEmpty() && shape.bounds().intersects(area)) shapes.add(shape);
                }
        return shapes;
    }

    public boolean noCollision(Entity entity, AABB area) { return getBlockCollisions(entity, area).isEmpty(); }
    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    /** Walks the segment in small steps; the first block (or fluid, if asked) that stops it is the hit, where the segment enters it. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from(), delta = context.to().subtract(from);
        // Fixed 0.05 steps rather than the exact block walk of Minecraft, so a corner that the
        // segment only grazes can be missed.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.05));
        BlockPos previous = BlockPos.containing(from);
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.add(delta.scale((double) step / steps));
            BlockPos pos = BlockPos.containing(point);
            BlockState state = getBlockState(pos);
            // Any fluid mode but NONE hits every fluid, including flowing fluid that the
            // SOURCE_ONLY mode of Minecraft skips.
            boolean fluid = context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
            VoxelShape shape = state.getCollisionShape(this, pos).move(pos.getX(), pos.getY(), pos.getZ());
            if (fluid || !shape.isEmpty() && shape.bounds().contains(point)) {
                Direction face = Direction.UP;
                // The face is the side shared with the block the walk came from; UP is kept if the
                // walk started inside or moved diagonally.
                for (Direction direction : Direction.values()) if (pos.relative(direction).equals(previous)) face = direction;
                return new BlockHitResult(shape.isEmpty() ? point : shape.bounds().clip(from, context.to()).orElse(point), face, pos, false);
            }
            previous = pos;
        }
        return BlockHitResult.miss(context.to(), Direction.UP, BlockPos.containing(context.to()));
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(options, x, y, z, 1));
    }

    /** A particle, or a burst of them, that the level was asked to show. */
    public record Particle(ParticleOptions options, double x, double y, double z, int count) {}
}
