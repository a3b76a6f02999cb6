/*
 * Resolves the Soul Absorption enchantment from the registry by key for two uses: reading the
 * level carried by a living entity's chest-slot item, and building an enchanted book at a given
 * level. Both use getOrThrow, so they throw if the enchantment is not in the registry.
 */
package evvomex.thesift.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/** Soul Absorption enchantment key and helpers; its level is read from the chest slot. */
public final class SoulAbsorption {
    public static final ResourceKey<Enchantment> KEY = ResourceKey.create(Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("the_sift", "soul_absorption"));

    private SoulAbsorption() {}

    /**
     * Yields 0 when the chest slot is empty or its item lacks the enchantment.
     */
    public static int level(LivingEntity entity) {
        Holder.Reference<Enchantment> enchantment = entity.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(KEY);
        return EnchantmentHelper.getItemEnchantmentLevel(enchantment,
                entity.getItemBySlot(EquipmentSlot.CHEST));
    }

    /**
     * Looks the enchantment up through the given registries, so no entity is needed.
     */
    public static ItemStack book(HolderLookup.Provider registries, int level) {
        Holder.Reference<Enchantment> enchantment = registries.lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(KEY);
        return EnchantmentHelper.createBook(new EnchantmentInstance(enchantment, level));
    }
}
