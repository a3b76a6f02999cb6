// Stand-in for Minecraft's AdvancementProgress: a player's progress on each criterion of one advancement.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    private final Map<String, CriterionProgress> criteria;
    private AdvancementRequirements requirements = new AdvancementRequirements(List.of());

    public AdvancementProgress() { this(new HashMap<>()); }

    /**
     * Copies the given map. Minecraft keeps its map constructor private and holds the map it is
     * given without copying it.
     */
    public AdvancementProgress(Map<String, CriterionProgress> criteria) { this.criteria = new HashMap<>(criteria); }

    /** Keeps the progress of criteria the advancement still requires and starts the missing ones. */
    public void update(AdvancementRequirements requirements) {
        this.requirements = requirements;
        criteria.keySet().retainAll(requirements.names());
        for (String name : requirements.names()) criteria.putIfAbsent(name, new CriterionProgress());
    }

    public CriterionProgress getCriterion(String name) { return criteria.get(name); }

    public boolean grantProgress(String name) {
        CriterionProgress progress = criteria.get(name);
        if (progress == null || progress.isDone()) return false;
        progress.grant();
        return true;
    }

    public boolean isDone() {
        return !requirements.requirements().isEmpty() && requirements.requirements().stream()
                .allMatch(group -> group.stream().anyMatch(name -> criteria.containsKey(name) && criteria.get(name).isDone()));
    }
}
