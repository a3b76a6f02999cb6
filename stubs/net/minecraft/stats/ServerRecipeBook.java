// Stand-in for Minecraft's ServerRecipeBook: the saved recipe keys a player knows.
package net.minecraft.stats;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public class ServerRecipeBook {
    public final Set<ResourceKey<Recipe<?>>> known = new LinkedHashSet<>();

    public void loadRecipes(List<ResourceKey<Recipe<?>>> entries, Predicate<ResourceKey<Recipe<?>>> exists) {
        for (ResourceKey<Recipe<?>> key : entries) if (exists.test(key)) known.add(key);
    }
}
