// Stand-in for Minecraft's LookAtPlayerGoal: the game's goal; here it never starts by itself.
package net.minecraft.world.entity.ai.goal;


public class LookAtPlayerGoal extends Goal {
    public LookAtPlayerGoal(net.minecraft.world.entity.Mob mob, Class<? extends net.minecraft.world.entity.LivingEntity> lookAt, float distance) {}

    @Override public boolean canUse() { return false; }

    public LookAtPlayerGoal(net.minecraft.world.entity.Mob mob, Class<? extends net.minecraft.world.entity.LivingEntity> lookAt, float distance, float probability) {}
}
