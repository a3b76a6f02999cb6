// Stand-in for Minecraft's MobEffects: the effects this mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> POISON = Holder.direct(new MobEffect());

    private MobEffects() {}
}
