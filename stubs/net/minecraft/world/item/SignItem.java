// Stand-in for Minecraft's SignItem: a standing sign and its wall form.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class SignItem extends BlockItem {
    public SignItem(Block standing, Block wall, Item.Properties properties) { super(standing, properties); }
}
