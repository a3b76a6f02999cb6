/*
 * At the end of each living entity's base tick on the client, spawns an ichor soul particle around
 * entities that touch ichor or are rained on by it. Dead entities, spectators and invulnerable
 * players are skipped. Spawning happens at most one tick in four, staggered per entity, and not at
 * all when absorptionLevel is 1.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.fluid.IchorRegeneration;
import evvomex.thesift.particle.ModParticles;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class IchorSoulEntityMixin {
    @Inject(method = "baseTick", at = @At("TAIL"))
    private void theSift$ichorSouls(CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        if (!entity.level().isClientSide() || !entity.isAlive()
                || entity instanceof Player player && (player.isSpectator() || player.getAbilities().invulnerable)
                || (entity.tickCount + entity.getId() & 3) != 0
                || !IchorRegeneration.isTouching(entity) && !IchorRegeneration.isExposedToRain(entity)) return;

        int absorption = IchorRegeneration.absorptionLevel(entity);
        if (absorption == 1) return;
        RandomSource random = entity.getRandom();
        // The particle is placed at random within the bounding box width and between 20% and 85%
        // of its height. Its speed arguments carry the entity id and a flag that is 1 when
        // absorption is 2 or more.
        entity.level().addParticle(ModParticles.ICHOR_SOUL_BODY,
                entity.getX() + (random.nextDouble() - 0.5D) * entity.getBbWidth(),
                entity.getY() + entity.getBbHeight() * (0.2D + random.nextDouble() * 0.65D),
                entity.getZ() + (random.nextDouble() - 0.5D) * entity.getBbWidth(),
                entity.getId(), absorption >= 2 ? 1.0D : 0.0D, 0.0D);
    }
}
