// Stand-in for Minecraft's FloatGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class FloatGoal extends Goal {
    public FloatGoal(net.minecraft.world.entity.Mob mob) {}

    @Override public boolean canUse() { return false; }
}
