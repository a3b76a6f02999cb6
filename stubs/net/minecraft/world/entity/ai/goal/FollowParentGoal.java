// Stand-in for Minecraft's FollowParentGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class FollowParentGoal extends Goal {
    public FollowParentGoal(net.minecraft.world.entity.animal.Animal animal, double speed) {}

    @Override public boolean canUse() { return false; }
}
