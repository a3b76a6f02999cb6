// Stand-in for Minecraft's Sensing: line of sight from a mob's eyes, cached for the tick.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

public class Sensing {
    private final Mob mob;
    private final Map<Entity, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() { seen.clear(); }

    /** Whether no block stands between the mob's eyes and the other's. */
    public boolean hasLineOfSight(Entity entity) {
        return seen.computeIfAbsent(entity, other -> other.level() == mob.level() && mob.level().clip(new ClipContext(mob.getEyePosition(),
                other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob)).getType() == HitResult.Type.MISS);
    }
}
