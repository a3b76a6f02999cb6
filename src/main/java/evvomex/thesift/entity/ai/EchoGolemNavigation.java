/*
 * Replaces ground navigation's waypoint advance for a wide mob. Each call sets the waypoint
 * tolerance from the slack between the body and the whole-block width it rounds up to. It then
 * advances one node if the mob is centred on the next node, or already past it along the following
 * segment, and only while the height difference stays in a small window. Stuck detection runs
 * last, on the position read at the start.
 */
package evvomex.thesift.entity.ai;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Ground navigation tuned for a broad body. It follows the existing route and advances waypoints
 * with a centreline check and a short lookahead towards the node after the next one.
 */
public final class EchoGolemNavigation extends GroundPathNavigation {

    public EchoGolemNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected void followThePath() {
        Vec3 mobPosition = this.getTempMobPos();
        Vec3 nextPosition = this.path.getNextEntityPos(this.mob);
        float blockWidth = (int) (this.mob.getBbWidth() + 1.0f);
        float clearance = (blockWidth - this.mob.getBbWidth()) * 0.5f;

        // Width plus one is truncated to whole blocks. A width of 1.4 gives 2 blocks, a clearance
        // of 0.3 and a tolerance of min(0.3, 0.25) = 0.25. A width of 1.9 gives a clearance of
        // 0.05, so the 0.1 floor applies.
        this.maxDistanceToWaypoint = Math.max(0.1f, Math.min(0.3f, clearance - 0.05f));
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
            // Positive progress means the mob is past the next node along the next segment. The
            // cross term keeps the mob within about 0.67 blocks of that line, and the box must
            // have room to move 0.4 blocks along it.
            lookaheadReached = progress > 0.0D && cross * cross < 0.45D * (dx * dx + dz * dz)
                    && nextPosition.distanceToSqr(this.mob.position()) < 4.0D
                    && this.level.noCollision(
                            this.mob,
                            this.mob.getBoundingBox()
                                    .expandTowards(new Vec3(dx, 0.0D, dz).normalize().scale(0.4D))
                                    .deflate(0.01D));
        }

        // Off the ground, only 0.65 blocks of rise above the node are accepted.
        double stepHeight = this.mob.onGround() ? Math.max(0.65D, this.mob.maxUpStep() + 0.05D) : 0.65D;
        if ((centered || lookaheadReached) && verticalDelta > -0.65D && verticalDelta < stepHeight) {
            this.path.advance();
        }

        this.doStuckDetection(mobPosition);
    }
}
