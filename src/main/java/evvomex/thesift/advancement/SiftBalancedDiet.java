/*
 * Returns a copy of the given advancement with a consume-item criterion added for each of seven
 * mod foods. Each criterion is named by the item's registry id and gets its own requirement group,
 * so every listed food must be eaten. Names already present in the input are left as they are and
 * get no new group.
 */
package evvomex.thesift.advancement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import evvomex.thesift.item.ModItems;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.triggers.ConsumeItemTrigger;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class SiftBalancedDiet {
    private SiftBalancedDiet() {
    }

    public static Advancement extend(Advancement input) {
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>(input.criteria());
        // The copied requirement list only gains new groups, so the existing inner groups are
        // reused as they are.
        List<List<String>> requirements = new ArrayList<>(input.requirements().requirements());
        for (Item item : new Item[] {ModItems.RAW_SLABBER_MEAT, ModItems.COOKED_SLABBER_MEAT,
                ModItems.RAW_NUZZLE_MEAT, ModItems.COOKED_NUZZLE_MEAT,
                ModItems.RAW_SIFTER_MEAT, ModItems.COOKED_SIFTER_MEAT,
                ModItems.BLUBBY_BERRIES}) {
            String name = BuiltInRegistries.ITEM.getKey(item).toString();
            // Skipping names that already exist keeps the criterion and its group from being added
            // twice.
            if (!criteria.containsKey(name)) {
                criteria.put(name, ConsumeItemTrigger.TriggerInstance.usedItem(
                        BuiltInRegistries.ITEM, item));
                requirements.add(List.of(name));
            }
        }
        return new Advancement(input.parent(), input.display(), input.rewards(),
                Map.copyOf(criteria), new AdvancementRequirements(List.copyOf(requirements)),
                input.sendsTelemetryEvent());
    }
}
