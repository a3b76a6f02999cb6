// Stand-in for Minecraft's AdvancementRequirements: groups of criteria, each group met by any one of its names.
package net.minecraft.advancements;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public record AdvancementRequirements(List<List<String>> requirements) {
    public Set<String> names() { return requirements.stream().flatMap(List::stream).collect(Collectors.toSet()); }
}
