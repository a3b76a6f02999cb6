// Stand-in for Minecraft's ShearsItem: shears do nothing to a block here.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
}
