package evvomex.thesift.entity;

import evvomex.thesift.item.ModItems;
import evvomex.thesift.particle.ModParticles;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sifter family membership and checks. A player wearing the Sifter Cap counts as disguised, and
 * damage from Pollinator drool clouds is recognized as Drool damage.
 */
public final class SifterFamily {
    private SifterFamily() {
    }

    public static boolean isMember(Entity entity) {
        return entity instanceof SeedlingEntity
                || entity instanceof NesterEntity
                || entity instanceof PollinatorEntity;
    }

    /**
     * Only players can be disguised, and the cap counts only in the head slot.
     */
    public static boolean isDisguised(LivingEntity entity) {
        return entity instanceof Player
                && entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.SIFTER_CAP);
    }

    public static boolean isDroolDamage(DamageSource source) {
        // Any area effect cloud showing the drool particle counts, whoever created it. Damage from
        // other sources never does.
        return source.getDirectEntity() instanceof AreaEffectCloud cloud
                && cloud.getParticle().getType() == ModParticles.POLLINATOR_DROOL;
    }
}
