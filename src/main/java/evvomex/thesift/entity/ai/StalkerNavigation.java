/*
 * Ground navigation whose waypoint tolerance grows with half the body width. Each call advances
 * one node when the mob is centred on the next node, or has passed it along the following segment
 * with room to move on. The height difference must also stay between 0.65 blocks below the node
 * and the step height above it. Stuck detection then runs on the position read first.
 */
package evvomex.thesift.entity.ai;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class StalkerNavigation extends GroundPathNavigation {

    public StalkerNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected void followThePath() {
        Vec3 mobPosition = this.getTempMobPos();
        Vec3 nextPosition = this.path.getNextEntityPos(this.mob);
        this.maxDistanceToWaypoint = Math.max(0.3f, Math.min(0.55f, this.mob.getBbWidth() * 0.5f));
        double verticalDelta = this.mob.getY() - nextPosition.y;
        boolean centered = Math.abs(this.mob.getX() - nextPosition.x) <= this.maxDistanceToWaypoint
                && Math.abs(this.mob.getZ() - nextPosition.z) <= this.maxDistanceToWaypoint;
        boolean lookaheadReached = false;

        if (this.path.getNextNodeIndex() + 1 < this.path.getNodeCount()) {
            Vec3 afterNext = this.path.getEntityPosAtNode(this.mob, this.path.getNextNodeIndex() + 1);
            double dx = afterNext.x - nextPosition.x;
            double dz = afterNext.z - nextPosition.z;
            double progress = (this.mob.getX() - nextPosition.x) * dx + (this.mob.getZ() - nextPosition.z) * dz;
            double cross = (this.mob.getX() - nextPosition.x) * dz - (this.mob.getZ() - nextPosition.z) * dx;
            // Past the node along the next segment, near its line, within 2 blocks, and with 0.4
            // blocks of free space ahead.
            lookaheadReached = progress > 0.0D && cross * cross < 0.45D * (dx * dx + dz * dz)
                    && nextPosition.distanceToSqr(this.mob.position()) < 4.0D
                    && this.level.noCollision(
                            this.mob,
                            this.mob.getBoundingBox().expandTowards(new Vec3(dx, 0.0D, dz).normalize().scale(0.4D))
                                    .deflate(0.01D));
        }

        // At least 1.75 blocks, or the mob's own step height plus 0.25.
        double stepHeight = Math.max(1.75D, this.mob.maxUpStep() + 0.25D);
        if ((centered || lookaheadReached) && verticalDelta > -0.65D && verticalDelta < stepHeight) {
            this.path.advance();
        }
        this.doStuckDetection(mobPosition);
    }
}
