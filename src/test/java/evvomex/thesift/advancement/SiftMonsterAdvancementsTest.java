/*
 * Checks that advancements registered under the vanilla kill-a-mob, kill-all-mobs and
 * balanced-diet ids come back extended with the Sift's monsters or foods. Entries under other ids,
 * or in other registries, must come back unchanged, and extending a second time must add nothing.
 */
package evvomex.thesift.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import evvomex.thesift.entity.ModEntities;

import host.SiftHost;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.KilledTrigger;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftMonsterAdvancementsTest {
    /**
     * These are the six monster ids, in the order the extension is expected to append them.
     */
    private static final List<String> MONSTERS = List.of("the_sift:dark_sniffer", "the_sift:seedling", "the_sift:nester",
            "the_sift:pollinator", "the_sift:stalker", "the_sift:scavenger");
    /**
     * JUnit makes a new test instance for each method, so each test starts with an empty
     * advancement registry.
     */
    private final MappedRegistry<Advancement> registry = new MappedRegistry<>(Registries.ADVANCEMENT);

    @BeforeEach
    void setUp() throws Exception {
        SiftHost.start();
    }

    /**
     * Builds criteria exactly from the names in the requirement groups, each with the
     * player-killed trigger and no conditions.
     */
    private static Advancement vanilla(List<List<String>> requirements) {
        Map<String, Criterion<?>> criteria = new HashMap<>();
        requirements.forEach(group -> group.forEach(name -> criteria.put(name, new Criterion<>("minecraft:player_killed_entity", null))));
        return new Advancement(Optional.empty(), Optional.empty(), AdvancementRewards.EMPTY, criteria,
                new AdvancementRequirements(requirements), true);
    }

    /**
     * Returns what the registry holds under the key, which for an extended id is not the
     * advancement that was passed in.
     */
    private Advancement register(String id, Advancement advancement) {
        ResourceKey<Advancement> key = ResourceKey.create(Registries.ADVANCEMENT, Identifier.parse(id));
        registry.register(key, advancement, RegistrationInfo.BUILT_IN);
        return registry.getValue(key);
    }

    @Test
    void registeringTheKillAdvancementsAddsTheSixSiftMonsters() {
        // A single group means any one kill counts, so the monsters join that group, giving 2 + 6
        // = 8 criteria, and the new stalker criterion must target the mod's stalker type.
        Advancement anyMob = register("minecraft:adventure/kill_a_mob", vanilla(List.of(List.of("minecraft:zombie", "minecraft:husk"))));
        List<String> anyOf = new ArrayList<>(List.of("minecraft:zombie", "minecraft:husk"));
        anyOf.addAll(MONSTERS);
        assertEquals(List.of(anyOf), anyMob.requirements().requirements());
        assertEquals(8, anyMob.criteria().size());
        KilledTrigger.TriggerInstance stalker = (KilledTrigger.TriggerInstance) anyMob.criteria().get("the_sift:stalker").conditions();
        assertSame(ModEntities.STALKER, stalker.entity().type());

        // With one group per mob, each monster becomes its own group, so every monster must be
        // killed.
        Advancement allMobs = register("minecraft:adventure/kill_all_mobs", vanilla(List.of(List.of("minecraft:zombie"), List.of("minecraft:husk"))));
        List<List<String>> each = new ArrayList<>(List.of(List.of("minecraft:zombie"), List.of("minecraft:husk")));
        MONSTERS.forEach(name -> each.add(List.of(name)));
        assertEquals(each, allMobs.requirements().requirements());

        Advancement diet = register("minecraft:husbandry/balanced_diet", vanilla(List.of(List.of("minecraft:apple"))));
        // The diet grows from one requirement group to eight.
        assertEquals(8, diet.requirements().requirements().size());
    }

    @Test
    void otherEntriesPassUnchangedAndExtendingTwiceAddsNothing() {
        Advancement other = vanilla(List.of(List.of("minecraft:zombie")));
        // Another id, and a damage type registered under the kill_a_mob id, must both come back as
        // the same objects.
        assertSame(other, register("minecraft:adventure/kill_a_mob_elsewhere", other));
        MappedRegistry<DamageType> damage = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageType named = new DamageType("kill_a_mob");
        damage.register(ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.parse("minecraft:adventure/kill_a_mob")), named, RegistrationInfo.BUILT_IN);
        assertSame(named, damage.getValue(Identifier.parse("minecraft:adventure/kill_a_mob")));
        Advancement extended = register("minecraft:adventure/kill_a_mob", vanilla(List.of(List.of("minecraft:zombie"))));
        // Extending an already extended entry again must leave its criteria and requirements
        // equal.
        Advancement again = SiftMonsterAdvancements.extend(extended, false);
        assertEquals(extended.criteria().keySet(), again.criteria().keySet());
        assertEquals(extended.requirements(), again.requirements());
    }
}
