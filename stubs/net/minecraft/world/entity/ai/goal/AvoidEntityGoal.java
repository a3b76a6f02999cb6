// Stand-in for Minecraft's AvoidEntityGoal: runs from the nearest entity it must avoid.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected T toAvoid;
    protected Path path;
    protected final PathNavigation pathNav;
    private final Class<T> avoidClass;
    private final float maxDist;
    private final double walkSpeed;
    private final Predicate<LivingEntity> avoid;

    /**
     * sprintSpeed is ignored; the game's goal switches to it while the avoided entity is within 7
     * blocks.
     */
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> avoid) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeed = walkSpeed;
        this.avoid = avoid;
        this.pathNav = mob.getNavigation();
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = null;
        double best = Double.MAX_VALUE;
        for (T candidate : mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist), avoid)) {
            if (candidate != mob && mob.distanceToSqr(candidate) < best) {
                best = mob.distanceToSqr(candidate);
                toAvoid = candidate;
            }
        }
        if (toAvoid == null) return false;
        Vec3 away = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        // This also skips the game's checks for line of sight and for a flee spot nearer the
        // avoided entity than the mob is.
        if (away == null) return false;
        path = pathNav.createPath(away.x, away.y, away.z, 0);
        return path != null;
    }

    @Override public boolean canContinueToUse() { return !pathNav.isDone(); }
    @Override public void start() { pathNav.moveTo(path, walkSpeed); }
    @Override public void stop() { toAvoid = null; }
}
