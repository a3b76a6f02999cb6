// Stand-in for Minecraft's PanicGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class PanicGoal extends Goal {
    public PanicGoal(net.minecraft.world.entity.PathfinderMob mob, double speed) {}

    @Override public boolean canUse() { return false; }
}
