/*
 * Scales the knockback strength a living entity receives, through StalkerEntity.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.entity.StalkerEntity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * ordinal = 0 picks the first double argument of knockback, its strength.
 */
@Mixin(LivingEntity.class)
public abstract class StalkerClawKnockbackMixin {
    /** The victim of a Stalker's opening cut takes only part of the knockback. */
    @ModifyVariable(method = "knockback(DDDLnet/minecraft/world/damagesource/DamageSource;F)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double theSift$firstClaw(double strength) {
        // StalkerEntity receives the victim and the incoming strength and returns the strength to
        // apply.
        return StalkerEntity.firstClawKnockbackStrength((LivingEntity) (Object) this, strength);
    }
}
