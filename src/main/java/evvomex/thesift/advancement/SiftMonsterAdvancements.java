/*
 * Returns a copy of the given advancement with a player-killed-entity criterion added for each of
 * six mod entity types, named by registry id. When `allOfGroup` is true, each new name becomes its
 * own requirement group, so all six kills are needed. When it is false, each name is appended to
 * every existing group, making a kill of any of them an alternative way to satisfy each group.
 * Criteria names already in the input are not changed.
 */
package evvomex.thesift.advancement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evvomex.thesift.entity.ModEntities;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.predicates.entity.EntityPredicate;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.KilledTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public final class SiftMonsterAdvancements {
    private SiftMonsterAdvancements() {
    }

    public static Advancement extend(Advancement input, boolean allOfGroup) {
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>(input.criteria());
        List<List<String>> requirements = new ArrayList<>();
        for (List<String> requirement : input.requirements().requirements()) {
            // Inner groups are copied into mutable lists because the false branch appends to them.
            requirements.add(new ArrayList<>(requirement));
        }
        for (EntityType<?> type : new EntityType[] {ModEntities.DARK_SNIFFER, ModEntities.SEEDLING,
                ModEntities.NESTER, ModEntities.POLLINATOR, ModEntities.STALKER, ModEntities.SCAVENGER}) {
            String name = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            if (!criteria.containsKey(name)) {
                criteria.put(name, KilledTrigger.TriggerInstance.playerKilledEntity(
                        EntityPredicate.Builder.entity().of(BuiltInRegistries.ENTITY_TYPE, type)));
                if (allOfGroup) {
                    requirements.add(new ArrayList<>(List.of(name)));
                } else {
                    // For example, groups [[a],[b]] become [[a,x],[b,x]]. If the input has no
                    // groups, the criterion is added but appears in no group.
                    for (List<String> requirement : requirements) {
                        requirement.add(name);
                    }
                }
            }
        }
        return new Advancement(input.parent(), input.display(), input.rewards(), Map.copyOf(criteria),
                new AdvancementRequirements(requirements.stream().map(List::copyOf).toList()),
                input.sendsTelemetryEvent());
    }
}
