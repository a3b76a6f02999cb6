// Stand-in for Minecraft's EatBlockGoal: a mob standing on a grass block eats it down to dirt.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

public class EatBlockGoal extends Goal {
    private final Mob mob;

    public EatBlockGoal(Mob mob) { this.mob = mob; }

    @Override public boolean canUse() { return mob.level().getBlockState(mob.blockPosition().below()).is(Blocks.GRASS_BLOCK); }

    @Override
    public void start() {
        mob.level().setBlock(mob.blockPosition().below(), Blocks.DIRT.defaultBlockState(), 2);
        mob.ate();
    }
}
