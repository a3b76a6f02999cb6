// Stand-in for Minecraft's SitWhenOrderedToGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class SitWhenOrderedToGoal extends Goal {
    public SitWhenOrderedToGoal(net.minecraft.world.entity.TamableAnimal mob) {}

    @Override public boolean canUse() { return false; }
}
