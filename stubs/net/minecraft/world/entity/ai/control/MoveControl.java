// Stand-in for Minecraft's MoveControl: moves the mob straight toward where it wants to go at its speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    public boolean hasWanted() { return operation == Operation.MOVE_TO; }
    public double getSpeedModifier() { return speedModifier; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    protected float rotlerp(float from, float to, float maxStep) {
        float delta = Math.max(-maxStep, Math.min(maxStep, net.minecraft.util.Mth.wrapDegrees(to - from)));
        return from + delta;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) return;
        operation = Operation.WAIT;
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        Vec3 toward = new Vec3(wantedX - mob.getX(), 0, wantedZ - mob.getZ());
        double length = Math.sqrt(toward.lengthSqr());
        if (length < 1.0E-4) return;
        double moved = Math.min(step, length);
        // This moves the mob by setting its position directly, past any collision, and snaps its
        // yaw; the game's control turns at most 90 degrees a tick and sets a speed, leaving the
        // actual movement to travel.
        mob.setPos(mob.getX() + toward.x / length * moved, mob.getY(), mob.getZ() + toward.z / length * moved);
        mob.setYRot((float) Math.toDegrees(Math.atan2(toward.z, toward.x)) - 90.0F);
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
