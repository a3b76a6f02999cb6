/*
 * Path following for a mob that must be a MonarchEntity, because each call casts to it to test
 * straight-line walkability. Before the usual check, each call jumps the next-node index forward
 * to the farthest of up to eight later nodes that is within 8 blocks and directly walkable. After
 * that, the waypoint is advanced by centring or by lookahead past the node, as in the other
 * navigations. While the mob touches ichor, the target's own height is used as ground.
 */
package evvomex.thesift.entity.ai;

import evvomex.thesift.entity.MonarchEntity;
import evvomex.thesift.fluid.IchorRegeneration;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Path follower for the Monarch. It skips ahead to nearby nodes that can be walked to directly,
 * treats the current height as ground while touching ichor, and advances waypoints with a
 * centreline check and a short lookahead.
 */
public final class MonarchNavigation extends GroundPathNavigation {

    public MonarchNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected double getGroundY(Vec3 target) {
        // Touching ichor makes the target's y count as ground, so positions inside the fluid are
        // not dropped to the floor below.
        return IchorRegeneration.isTouching(this.mob) ? target.y : super.getGroundY(target);
    }

    @Override
    protected void followThePath() {
        if (this.path == null || this.path.isDone()) return;
        // The scan runs from the farthest candidate down to next+2, so the first match is the
        // largest jump. With next index 3 and 20 nodes, it checks 11 down to 5. With 6 nodes it
        // checks only 5.
        for (int nodeIdx = Math.min(this.path.getNodeCount() - 1, this.path.getNextNodeIndex() + 8);
                nodeIdx > this.path.getNextNodeIndex() + 1; nodeIdx--) {
            Vec3 node = this.path.getEntityPosAtNode(this.mob, nodeIdx);
            if (node.distanceToSqr(this.mob.position()) < 64.0D
                    && ((MonarchEntity) this.mob).canWalkDirectly(this.mob.position(), node)) {
                this.path.setNextNodeIndex(nodeIdx);
                break;
            }
        }

        Vec3 mobPosition = this.getTempMobPos();
        Vec3 nextPosition = this.path.getNextEntityPos(this.mob);
        // Half the body width, clamped to 0.3–0.55: a width of 0.8 gives 0.4.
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
            lookaheadReached = progress > 0.0D && cross * cross < 0.45D * (dx * dx + dz * dz)
                    && nextPosition.distanceToSqr(this.mob.position()) < 4.0D
                    && this.level.noCollision(
                            this.mob,
                            this.mob.getBoundingBox()
                                    .expandTowards(new Vec3(dx, 0.0D, dz).normalize().scale(0.4D))
                                    .deflate(0.01D));
        }

        // The mob may stand up to 1.75 blocks above the node, or more if its step height is
        // larger, and still advance.
        double stepHeight = Math.max(1.75D, this.mob.maxUpStep() + 0.25D);
        if ((centered || lookaheadReached) && verticalDelta > -0.65D && verticalDelta < stepHeight) {
            this.path.advance();
        }
        this.doStuckDetection(mobPosition);
    }
}
