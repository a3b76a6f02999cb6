// Stand-in for Minecraft's HangingSignItem: a hanging sign and its wall form.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class HangingSignItem extends BlockItem {
    public HangingSignItem(Block hanging, Block wall, Item.Properties properties) { super(hanging, properties); }
}
