/*
 * Decides whether a Stalker, Scavenger or Dark Sniffer may spawn at a position by counting the
 * living members of each class in a box around it. It also removes crowded ones in The Sift. Each
 * check first compares the combined count of all three species against COMBINED_LIMIT, then the
 * species' own count against its cap. speciesLimit lowers some caps to two in the Corrupted Sift
 * biome. Spawn checks refuse a spawn once a count reaches its limit, while despawnCrowded acts
 * only once a count exceeds it.
 */
package evvomex.thesift.entity;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * Enforces live combined and family limits for ordinary Sculker spawns.
 */
public final class SculkerPopulation {
    /**
     * Spawn caps are exclusive: with 3 Stalkers nearby, 3 < 4 lets a fourth spawn, but a fifth is
     * refused.
     */
    public static final int STALKER_LIMIT = 4;
    public static final int SCAVENGER_LIMIT = 3;
    public static final int COMBINED_LIMIT = 6;
    /**
     * Also reused as the lowered cap in the Corrupted Sift and as the flat cap for the wider
     * unrestricted spawn checks.
     */
    public static final int ENDURE_STALKER_LIMIT = 2;
    public static final int DARK_SNIFFER_LIMIT = 2;

    /**
     * Half-extents added to each side of a one-block box, so the counted region is 97 blocks wide
     * and 65 tall.
     */
    private static final double HORIZONTAL_RANGE = 48.0;
    private static final double VERTICAL_RANGE = 32.0;

    private SculkerPopulation() {
    }

    /**
     * The stalker flag picks the species. true checks Stalkers against the biome-adjusted cap.
     * false checks Dark Sniffers against a fixed cap of two that ignores the biome.
     */
    public static boolean canSpawn(ServerLevelAccessor level, BlockPos pos, boolean stalker) {
        ServerLevel serverLevel = level.getLevel();
        AABB area = new AABB(pos).inflate(HORIZONTAL_RANGE, VERTICAL_RANGE, HORIZONTAL_RANGE);
        if (combined(serverLevel, area) >= COMBINED_LIMIT) return false;
        return stalker
                ? serverLevel.getEntitiesOfClass(StalkerEntity.class, area, LivingEntity::isAlive).size()
                < speciesLimit(serverLevel, pos, STALKER_LIMIT)
                : serverLevel.getEntitiesOfClass(DarkSnifferEntity.class, area, LivingEntity::isAlive).size()
                < DARK_SNIFFER_LIMIT;
    }

    /**
     * Uses a larger 64 by 48 box and a flat cap of two Stalkers, with no biome adjustment.
     */
    public static boolean canSpawnEndureStalker(ServerLevelAccessor level, BlockPos pos) {
        AABB area = new AABB(pos).inflate(64.0, 48.0, 64.0);
        return combined(level.getLevel(), area) < COMBINED_LIMIT
                && level.getLevel().getEntitiesOfClass(StalkerEntity.class, area, LivingEntity::isAlive).size()
                < ENDURE_STALKER_LIMIT;
    }

    /**
     * unrestricted selects the larger 64 by 48 box and a flat cap of two. Otherwise the normal box
     * and the biome-adjusted cap of three apply.
     */
    public static boolean canSpawnScavenger(ServerLevelAccessor level, BlockPos pos,
            boolean unrestricted) {
        AABB area = new AABB(pos).inflate(unrestricted ? 64.0 : HORIZONTAL_RANGE,
                unrestricted ? 48.0 : VERTICAL_RANGE, unrestricted ? 64.0 : HORIZONTAL_RANGE);
        return combined(level.getLevel(), area) < COMBINED_LIMIT
                && level.getLevel().getEntitiesOfClass(ScavengerEntity.class, area,
                LivingEntity::isAlive).size() < (unrestricted
                        ? ENDURE_STALKER_LIMIT : speciesLimit(level.getLevel(), pos, SCAVENGER_LIMIT));
    }

    /** Corrupted Sift biomes lower each species' limit to two. */
    private static int speciesLimit(ServerLevel level, BlockPos pos, int normalLimit) {
        return level.getBiome(pos).is(TheSiftDimension.CORRUPTED_SIFT)
                ? ENDURE_STALKER_LIMIT : normalLimit;
    }

    private static int combined(ServerLevel level, AABB area) {
        return level.getEntitiesOfClass(StalkerEntity.class, area, LivingEntity::isAlive).size()
                + level.getEntitiesOfClass(ScavengerEntity.class, area, LivingEntity::isAlive).size()
                + level.getEntitiesOfClass(DarkSnifferEntity.class, area, LivingEntity::isAlive).size();
    }

    /** Discards a distant, unnamed Sculker whose surroundings exceed the species or combined limit. */
    public static boolean despawnCrowded(Mob mob) {
        // Runs only in The Sift, on one tick in 100 per mob, offset by entity id so nearby mobs
        // check on different ticks. floorMod keeps the remainder non-negative. Persistent, named,
        // AI-less and ridden mobs are kept.
        if (!(mob.level() instanceof ServerLevel level)
                || !level.dimension().equals(TheSiftDimension.LEVEL_KEY)
                || Math.floorMod(mob.tickCount + mob.getId(), 100) != 0
                || mob.isPersistenceRequired()
                || mob.requiresCustomPersistence()
                || mob.hasCustomName()
                || mob.isNoAi()
                || mob.isVehicle()) {
            return false;
        }
        // A max distance of -1 searches without limit. A mob with no player in the level, or
        // within 32 blocks of one, is kept.
        Player nearest = level.getNearestPlayer(mob, -1.0);
        if (nearest == null || mob.distanceToSqr(nearest) <= 32.0 * 32.0) return false;
        AABB area = mob.getBoundingBox().inflate(HORIZONTAL_RANGE, VERTICAL_RANGE, HORIZONTAL_RANGE);
        // Any mob that is neither a Scavenger nor a Stalker is counted as a Dark Sniffer, and each
        // count includes the mob itself.
        int species = mob instanceof ScavengerEntity
                ? level.getEntitiesOfClass(ScavengerEntity.class, area, LivingEntity::isAlive).size()
                : mob instanceof StalkerEntity
                ? level.getEntitiesOfClass(StalkerEntity.class, area, LivingEntity::isAlive).size()
                : level.getEntitiesOfClass(DarkSnifferEntity.class, area, LivingEntity::isAlive).size();
        int limit = mob instanceof ScavengerEntity
                ? SCAVENGER_LIMIT : mob instanceof StalkerEntity
                ? STALKER_LIMIT : DARK_SNIFFER_LIMIT;
        limit = speciesLimit(level, mob.blockPosition(), limit);
        // A mob is removed only when a count is strictly over its limit. For example, 4 Stalkers
        // with a limit of 4 and 6 Sculkers in total stay, but a fifth Stalker or a seventh Sculker
        // gets discarded.
        if (species <= limit && combined(level, area) <= COMBINED_LIMIT) return false;
        mob.discard();
        return true;
    }
}
