// Stand-in for Minecraft's MobEffects: the effects this mod gives; instant damage deals 6 per level.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class MobEffects {
    public static final Holder<MobEffect> POISON = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect());
    public static final Holder<MobEffect> INSTANT_DAMAGE = Holder.direct(new MobEffect() {
        @Override
        public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity indirectSource, LivingEntity target, int amplifier, double health) {
            // This ignores the health factor and the indirect source, and it never heals.
            // Minecraft scales the damage by health and heals targets whose heal and harm are
            // inverted.
            target.hurtServer(level, new DamageSource(Holder.direct(new DamageType("magic")), source), 6 << amplifier);
        }
    });

    private MobEffects() {}
}
