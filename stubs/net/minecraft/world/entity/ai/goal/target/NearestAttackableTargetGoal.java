// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest entity of its class within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final TargetingConditions.Selector selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

    /**
     * interval, mustSee and mustReach are ignored in this stub; the game searches only on random
     * ticks and, with mustSee, requires line of sight.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int interval, boolean mustSee, boolean mustReach, TargetingConditions.Selector selector) {
        super(mob);
        this.targetType = targetType;
        this.selector = selector;
    }

    @Override
    public boolean canUse() {
        if (!(mob.level() instanceof ServerLevel level)) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        target = null;
        for (T candidate : level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range), entity -> true)) {
            if (candidate == mob || !candidate.isAlive() || !mob.canAttack(candidate) || selector != null && !selector.test(candidate, level)) continue;
            if (candidate.isSpectator() || candidate instanceof net.minecraft.world.entity.player.Player player && player.isCreative()) continue;
            if (target == null || mob.distanceToSqr(candidate) < mob.distanceToSqr(target)) target = candidate;
        }
        return target != null;
    }

    @Override public void start() { mob.setTarget(target); }
}
