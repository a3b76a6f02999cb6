// Stand-in for Minecraft's RandomLookAroundGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(net.minecraft.world.entity.Mob mob) {}

    @Override public boolean canUse() { return false; }
}
