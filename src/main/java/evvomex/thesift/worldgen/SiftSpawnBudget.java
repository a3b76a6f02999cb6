/*
 * Decides how many mobs may still spawn naturally at a position in The Sift, for vanilla mob
 * categories and for two custom encounter kinds. Each query first needs safeNaturalPosition to
 * pass: mob spawning on, a loaded chunk, no sculk-blob veto, no living non-spectator player within
 * 24 blocks and one within 128. Category queries take the smaller of a world-wide room and the
 * best per-player room near the position. The world-wide room comes from a per-tick cached mob
 * count against a cap scaled by spawnable chunks. Encounter queries recount matching living mobs
 * around each nearby player on every call.
 */
package evvomex.thesift.worldgen;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import evvomex.thesift.entity.NesterEntity;
import evvomex.thesift.entity.PollinatorEntity;
import evvomex.thesift.entity.SeedlingEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

/** Natural spawn budgets for The Sift, backed by a population count cached per game tick. */
public final class SiftSpawnBudget {
    private SiftSpawnBudget() {}

    /**
     * Mob counts for one level at one game tick; global is filled completely when built, while
     * local is filled lazily per player UUID and category.
     */
    private static final class Population {
        long tick;
        final Map<MobCategory, Integer> global = new EnumMap<>(MobCategory.class);
        final Map<UUID, Map<MobCategory, Integer>> local = new HashMap<>();
    }

    /**
     * Weak keys let the entry go when its level is no longer referenced; invalidate and clear
     * force a fresh count on the next query.
     */
    private static final Map<ServerLevel, Population> POPULATIONS = new WeakHashMap<>();

    public static void invalidate(ServerLevel level) { POPULATIONS.remove(level); }

    public static void clear() { POPULATIONS.clear(); }

    /**
     * Cached counts are reused only if built in the current game tick; otherwise every entity is
     * walked once and the entry is replaced, so all queries in one tick share a single scan.
     */
    private static Population population(ServerLevel level) {
        Population cached = POPULATIONS.get(level);
        if (cached != null && cached.tick == level.getGameTime()) return cached;
        cached = new Population();
        cached.tick = level.getGameTime();
        for (Entity entity : level.getAllEntities()) {
            MobCategory category = entity.getType().getCategory();
            if (countsForCap(entity, category)) {
                cached.global.merge(category, 1, Integer::sum);
            }
        }
        POPULATIONS.put(level, cached);
        return cached;
    }

    public static boolean enabled(ServerLevel level) {
        return level.getGameRules().get(GameRules.SPAWN_MOBS);
    }

    /**
     * The per-chunk maximum is scaled by spawnable chunks over 289, rounding down: a maximum of 70
     * gives 140 with 578 chunks, 70 with 289, and 24 with 100.
     */
    public static int scaledCap(MobCategory category, int spawnableChunks) {
        return Math.max(0,
                category.getMaxInstancesPerChunk() * spawnableChunks / 289);
    }

    public static boolean safeNaturalPosition(ServerLevel level, BlockPos pos) {
        if (!enabled(level) || !level.hasChunkAt(pos)) return false;
        if (SiftSculkBlobResidents.blocksNaturalSpawn(level, pos)) return false;

        boolean nearEnoughToSimulate = false;
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            // Distance is taken to the block's horizontal centre at its base height; one player
            // inside 24 blocks vetoes the spot at once, whatever other players there are.
            double distance = player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            if (distance <= 24.0 * 24.0) return false;
            if (distance <= 128.0 * 128.0) nearEnoughToSimulate = true;
        }
        return nearEnoughToSimulate;
    }

    /**
     * Only living mobs that need no persistence and whose type category matches are counted, so
     * persistent mobs never use up cap room.
     */
    private static boolean countsForCap(Entity entity, MobCategory category) {
        return entity instanceof Mob mob && mob.isAlive()
                && mob.getType().getCategory() == category
                && !mob.isPersistenceRequired() && !mob.requiresCustomPersistence();
    }

    public static int available(ServerLevel level, BlockPos pos, MobCategory category) {
        if (!safeNaturalPosition(level, pos) || (category == MobCategory.MONSTER
                && level.getDifficulty() == Difficulty.PEACEFUL)) {
            return 0;
        }

        // Without a last spawn state the chunk count falls back to 289, which makes the cap equal
        // the category's per-chunk maximum.
        NaturalSpawner.SpawnState naturalState = level.getChunkSource().getLastSpawnState();
        int scaledCap = scaledCap(category,
                naturalState == null ? 289 : naturalState.getSpawnableChunkCount());
        Population population = population(level);
        int globalRoom = Math.max(0,
                scaledCap - population.global.getOrDefault(category, 0));
        // A full world-wide cap ends the query before any per-player area is scanned.
        if (globalRoom == 0) return 0;

        int localRoom = 0;
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            // This test is a square of 128 on X and Z, not the spherical distance used in
            // safeNaturalPosition.
            if (Math.abs(player.getX() - pos.getX()) > 128.0
                    || Math.abs(player.getZ() - pos.getZ()) > 128.0) continue;
            AABB local = new AABB(player.getX() - 128.0, level.getMinY(), player.getZ() - 128.0,
                    player.getX() + 128.0, level.getMaxY(), player.getZ() + 128.0);
            // The count per player and category is stored in the tick's Population, so later
            // queries this tick reuse the first scan of the full-height box around that player.
            int nearby = population.local.computeIfAbsent(player.getUUID(),
                    ignored -> new EnumMap<>(MobCategory.class)).computeIfAbsent(category,
                    ignored -> level.getEntitiesOfClass(Mob.class, local,
                            mob -> countsForCap(mob, category)).size());
            localRoom = Math.max(localRoom, category.getMaxInstancesPerChunk() - nearby);
        }
        // Example: a cap of 70 with 65 counted leaves a world-wide room of 5; players with 68 and
        // 60 nearby give a local room of max(2, 10) = 10; the result is min(5, 10) = 5.
        return Math.max(0, Math.min(globalRoom, localRoom));
    }

    private static boolean isSifter(Mob mob) {
        return mob instanceof SeedlingEntity || mob instanceof NesterEntity
                || mob instanceof PollinatorEntity;
    }

    /** Seedling, Nester, and Pollinator encounter limit within a player neighborhood. */
    public static int availableSifters(ServerLevel level, BlockPos pos) {
        // Sifters are kept out on peaceful, while allays below are not.
        if (!safeNaturalPosition(level, pos)
                || level.getDifficulty() == Difficulty.PEACEFUL) return 0;
        return encounterRoom(level, pos, 12, SiftSpawnBudget::isSifter);
    }

    public static int availableAllays(ServerLevel level, BlockPos pos) {
        if (!safeNaturalPosition(level, pos)) return 0;
        return encounterRoom(level, pos, 6, mob -> mob instanceof Allay);
    }

    /**
     * Room is the best limit-minus-count over living non-spectator players within 128 blocks.
     * Unlike category budgets, every living matching mob counts, persistent or not, and nothing is
     * cached. With a limit of 12 and players seeing 10 and 4, room is 8.
     */
    private static int encounterRoom(ServerLevel level, BlockPos pos, int limit,
            Predicate<Mob> kind) {
        int room = 0;
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5)
                    > 128.0 * 128.0) continue;
            AABB local = new AABB(player.getX() - 128.0, level.getMinY(), player.getZ() - 128.0,
                    player.getX() + 128.0, level.getMaxY(), player.getZ() + 128.0);
            int nearby = level.getEntitiesOfClass(Mob.class, local,
                    mob -> mob.isAlive() && kind.test(mob)).size();
            room = Math.max(room, limit - nearby);
        }
        return Math.max(0, room);
    }
}
