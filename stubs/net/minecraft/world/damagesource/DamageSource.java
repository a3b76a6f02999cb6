// Stand-in for Minecraft's DamageSource: a kind of damage, the entity that dealt it directly and the one that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity entity;

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity entity) {
        this.type = type;
        this.directEntity = directEntity;
        this.entity = entity;
    }

    public Holder<DamageType> typeHolder() { return type; }
    public Entity getEntity() { return entity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean isCreativePlayer() { return entity instanceof Player player && player.isCreative(); }

    /** "death.attack.<message id>", naming the victim, and the killer when there is one. */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + type.value().msgId();
        // Here any causing entity picks the ".player" key; the game names the killer under the
        // plain key and uses ".player" only for kill credit without one.
        return entity == null ? Component.translatable(key, victim.getDisplayName())
                : Component.translatable(key + ".player", victim.getDisplayName(), entity.getDisplayName());
    }
}
