/*
 * Checks that ids under the old grimstone name in the the_sift namespace still find the entries
 * stored under the soulshale name. The recipe lookup, the recipe book load, the advancement lookup
 * and the structure template lookup are each filled only under the new id and then queried with
 * the old one. SoulshaleIds.upgrade is checked on its own as well: it rewrites that id and returns
 * every other input unchanged.
 */
package evvomex.thesift.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.junit.jupiter.api.Test;

class SoulshaleIdsTest {
    /**
     * The old and new ids differ in both path words, and upgrade turns OLD into NEW.
     */
    private static final Identifier OLD = Identifier.fromNamespaceAndPath("the_sift", "grimstone_bricks_from_grimstone");
    private static final Identifier NEW = Identifier.fromNamespaceAndPath("the_sift", "soulshale_bricks_from_soulshale");

    @Test
    void oldGrimstoneIdsFindRecipesAdvancementsAndTemplates() {
        ResourceKey<Recipe<?>> newKey = ResourceKey.create(Registries.RECIPE, NEW);
        ResourceKey<Recipe<?>> oldKey = ResourceKey.create(Registries.RECIPE, OLD);
        RecipeManager recipes = new RecipeManager();
        RecipeHolder<?> recipe = new RecipeHolder<>(newKey, new Recipe<Object>() {});
        recipes.recipes.put(newKey, recipe);
        // Only the new key is stored, so finding the holder through the old key shows the key is
        // rewritten before the lookup.
        assertSame(recipe, recipes.byKey(oldKey).orElseThrow());

        ServerRecipeBook book = new ServerRecipeBook();
        book.loadRecipes(List.of(oldKey), recipes.recipes::containsKey);
        // Loading the old key stores the new key in the known set, and the stored new key passes
        // the predicate.
        assertEquals(Set.of(newKey), book.known);

        ServerAdvancementManager advancements = new ServerAdvancementManager();
        AdvancementHolder advancement = new AdvancementHolder(NEW, null);
        advancements.advancements.put(NEW, advancement);
        assertSame(advancement, advancements.get(OLD));

        StructureTemplateManager templates = new StructureTemplateManager();
        StructureTemplate template = new StructureTemplate();
        templates.templates.put(NEW, template);
        assertSame(template, templates.get(OLD).orElseThrow());
    }

    @Test
    void upgradeLeavesOtherNamespacesPathsAndNullAlone() {
        Identifier vanilla = Identifier.fromNamespaceAndPath("minecraft", "grimstone");
        Identifier other = Identifier.fromNamespaceAndPath("the_sift", "soulshale");
        // assertSame shows that ids left alone come back as the same instance, whether they are in
        // another namespace with a grimstone path or already renamed, and null passes through as
        // null.
        assertSame(vanilla, SoulshaleIds.upgrade(vanilla));
        assertSame(other, SoulshaleIds.upgrade(other));
        assertNull(SoulshaleIds.upgrade(null));
        assertEquals(NEW, SoulshaleIds.upgrade(OLD));
    }
}
