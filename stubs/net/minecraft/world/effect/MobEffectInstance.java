// Stand-in for Minecraft's MobEffectInstance: an effect and how long it lasts.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> getEffect, int getDuration) {}
