// Stand-in for Minecraft's SpawnPlacements: each type's spawn rule, asked as the game asks it.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();

    private SpawnPlacements() {}

    public static <T extends Mob> void register(EntityType<T> type, SpawnPlacementTypes.SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<T> rule) {
        if (DATA.put(type, new Data(placement, heightmap, rule)) != null) throw new IllegalStateException("Spawn placement for " + type + " is already registered");
    }

    /**
     * The game's class has no such listing; this returns the map's live key set.
     */
    public static java.util.Set<EntityType<?>> types() { return DATA.keySet(); }

    public static SpawnPlacementTypes.SpawnPlacementType getPlacementType(EntityType<?> type) {
        Data data = DATA.get(type);
        return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.placement();
    }

    @SuppressWarnings("unchecked")
    public static boolean checkSpawnRules(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        Data data = DATA.get(type);
        return data == null || ((SpawnPredicate<Entity>) data.rule()).test((EntityType<Entity>) type, level, reason, pos, random);
    }

    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    /**
     * The heightmap is stored but never read here, while the game's class returns it from
     * getHeightmapType.
     */
    private record Data(SpawnPlacementTypes.SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> rule) {}
}
