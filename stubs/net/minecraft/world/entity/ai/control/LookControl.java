// Stand-in for Minecraft's LookControl: turns the head toward where the mob wants to look.
package net.minecraft.world.entity.ai.control;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float yMax, float xMax) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax); }
    public void setLookAt(Entity entity) { setLookAt(entity, 10.0F, 40.0F); }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMax;
        xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }

    public boolean isLookingAtTarget() { return lookAtCooldown > 0; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }

    /**
     * Only the head's yaw turns; the game's tick also turns pitch toward the wanted point up to
     * xMaxRotAngle and, when idle, turns the head back toward the body.
     */
    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            getYRotD().ifPresent(yaw -> mob.setYHeadRot(rotateTowards(mob.getYHeadRot(), yaw, yMaxRotSpeed)));
        }
    }

    /** The yaw toward the wanted point, if it is not straight above or below. */
    protected Optional<Float> getYRotD() {
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        if (Math.abs(dx) < 1.0E-5 && Math.abs(dz) < 1.0E-5) return Optional.empty();
        return Optional.of((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }

    protected float rotateTowards(float from, float to, float maxStep) {
        float delta = Mth.clamp(Mth.wrapDegrees(to - from), -maxStep, maxStep);
        return from + delta;
    }
}
