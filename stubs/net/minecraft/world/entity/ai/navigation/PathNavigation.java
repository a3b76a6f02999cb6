// Stand-in for Minecraft's PathNavigation: paths go straight to their goal, and following one moves the mob toward each node.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    protected float maxDistanceToWaypoint = 0.5F;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * This stub builds a straight two-node path from the mob's block to the target and never
     * returns null; the game searches around blocks and can return null when no path is found.
     */
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos start = mob.blockPosition();
        return new Path(List.of(new Node(start.getX(), start.getY(), start.getZ()), new Node(target.getX(), target.getY(), target.getZ())), target, true);
    }

    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }
    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        speedModifier = speed;
        if (path == null) return false;
        path.setNextNodeIndex(Math.min(1, path.getNodeCount() - 1));
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 0), speed); }
    public boolean moveTo(Entity entity, double speed) { return moveTo(createPath(entity, 0), speed); }
    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }
    public void setSpeedModifier(double speed) { speedModifier = speed; }
    protected boolean canUpdatePath() { return true; }

    public void setCanFloat(boolean canFloat) {}
    protected Vec3 getTempMobPos() { return mob.position(); }
    /**
     * Empty here; the game stops a path the mob is stuck on.
     */
    protected void doStuckDetection(Vec3 position) {}

    /** Passes reached nodes, then heads for the next one. */
    public void tick() {
        if (isDone()) return;
        followThePath();
        if (isDone()) return;
        Vec3 node = path.getNextEntityPos(mob);
        mob.getMoveControl().setWantedPosition(node.x, getGroundY(node), node.z, speedModifier);
    }

    /** A node within the waypoint distance across is passed. */
    protected void followThePath() {
        Vec3 node = path.getNextEntityPos(mob);
        if (Math.abs(mob.getX() - node.x) <= maxDistanceToWaypoint && Math.abs(mob.getZ() - node.z) <= maxDistanceToWaypoint) path.advance();
        doStuckDetection(getTempMobPos());
    }

    protected double getGroundY(Vec3 target) { return target.y; }
}
