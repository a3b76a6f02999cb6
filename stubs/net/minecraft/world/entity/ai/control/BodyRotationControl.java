// Stand-in for Minecraft's BodyRotationControl: turns the body, unless mob passengers steer it.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) { this.mob = mob; }

    public void clientTick() {
        if (notCarryingMobPassengers()) mob.setYBodyRot(mob.getYRot());
    }

    private boolean notCarryingMobPassengers() { return !(mob.getFirstPassenger() instanceof Mob); }
}
