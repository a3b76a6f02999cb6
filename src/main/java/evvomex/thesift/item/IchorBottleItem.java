package evvomex.thesift.item;

import evvomex.thesift.fluid.IchorRegeneration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A bottle of ichor: drinking it works on the server through IchorRegeneration and leaves the glass bottle. */
public final class IchorBottleItem extends Item {
    public IchorBottleItem(Item.Properties props) { super(props); }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        ItemStack result = super.finishUsingItem(stack, level, user);
        if (!level.isClientSide()) IchorRegeneration.drink(user);
        return result;
    }
}
