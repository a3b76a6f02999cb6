// Stand-in for Minecraft's EntityPredicate: here, just the entity type to match.
package net.minecraft.advancements.predicates.entity;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.entity.EntityType;

public record EntityPredicate(EntityType<?> type) {
    public static class Builder {
        private EntityType<?> type;

        public static Builder entity() { return new Builder(); }

        public Builder of(HolderGetter<EntityType<?>> types, EntityType<?> type) {
            this.type = type;
            return this;
        }

        public EntityPredicate build() { return new EntityPredicate(type); }
    }
}
