/*
 * Builds a painting item stack with its variant component set to the the_sift:monarch painting
 * variant.
 */
package evvomex.thesift.painting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ModPaintings {
    /**
     * Only the key is held here; the variant itself is resolved from the registries passed to
     * monarch.
     */
    public static final ResourceKey<PaintingVariant> MONARCH =
            ResourceKey.create(Registries.PAINTING_VARIANT, Identifier.fromNamespaceAndPath("the_sift", "monarch"));
    private ModPaintings() {}
    public static ItemStack monarch(HolderLookup.Provider registries) {
        ItemStack stack = new ItemStack(Items.PAINTING);
        // getOrThrow throws when the monarch variant is not present in the given registry lookup,
        // so no plain painting is returned.
        stack.set(DataComponents.PAINTING_VARIANT,
                registries.lookupOrThrow(Registries.PAINTING_VARIANT).getOrThrow(MONARCH));
        return stack;
    }
}
