// Stand-in for Minecraft's KilledTrigger: a criterion met by killing an entity that matches.
package net.minecraft.advancements.triggers;

import net.minecraft.advancements.predicates.entity.EntityPredicate;

public class KilledTrigger {
    public record TriggerInstance(EntityPredicate entity) {
        public static Criterion<TriggerInstance> playerKilledEntity(EntityPredicate.Builder entity) {
            return new Criterion<>("minecraft:player_killed_entity", new TriggerInstance(entity.build()));
        }
    }
}
