package evvomex.thesift.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Answers a goat horn: each idle Singer within the transition sound's radius emerges if buried, else digs. */
public final class SingerSummoner {
    private static final double RADIUS = 16.0D;

    private SingerSummoner() {}

    /** True when a Singer is within reach of the horn. */
    public static boolean onGoatHornFinished(ServerLevel level, Player player) {
        boolean near = false;
        for (SingerEntity singer : level.getEntitiesOfClass(SingerEntity.class, player.getBoundingBox().inflate(RADIUS),
                singer -> singer.isAlive() && singer.distanceToSqr(player) <= RADIUS * RADIUS)) {
            near = true;
            singer.answerHorn();
        }
        return near;
    }
}
