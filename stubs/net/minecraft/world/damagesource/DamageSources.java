// Stand-in for Minecraft's DamageSources: the game's damage kinds this mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity entity) {
        // Uses the key's path as message id; the game's types carry their own, like "player".
        return new DamageSource(new Holder.Reference<>(key, new DamageType(key.identifier().getPath())), directEntity, entity);
    }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource indirectMagic(Entity cause, Entity owner) { return source(DamageTypes.INDIRECT_MAGIC, cause, owner); }
    public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }
}
