// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class WaterAvoidingRandomStrollGoal extends Goal {
    public WaterAvoidingRandomStrollGoal(net.minecraft.world.entity.PathfinderMob mob, double speed) {}

    @Override public boolean canUse() { return false; }
}
