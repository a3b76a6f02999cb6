package evvomex.thesift.entity;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A sniffer of the sculk blobs: one of the Sculkers, whose numbers are kept down by SculkerPopulation. */
public final class DarkSnifferEntity extends Sniffer {
    public static final float WIDTH = 1.9F;
    public static final float HEIGHT = 1.75F;
    public static final float EYE_HEIGHT = 1.05F;

    public DarkSnifferEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    public void checkDespawn() {
        if (!SculkerPopulation.despawnCrowded(this)) super.checkDespawn();
    }

    /** In the Sift, outside Peaceful, on a sturdy floor; natural spawns only while the population allows. */
    public static boolean checkDarkSnifferSpawnRules(EntityType<DarkSnifferEntity> type, ServerLevelAccessor level,
                                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
                && level.getDifficulty() != Difficulty.PEACEFUL
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && (reason != EntitySpawnReason.NATURAL || SculkerPopulation.canSpawn(level, pos, false));
    }
}
