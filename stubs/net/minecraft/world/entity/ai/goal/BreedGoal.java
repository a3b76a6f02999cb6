// Stand-in for Minecraft's BreedGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class BreedGoal extends Goal {
    public BreedGoal(net.minecraft.world.entity.animal.Animal animal, double speed) {}

    @Override public boolean canUse() { return false; }
}
