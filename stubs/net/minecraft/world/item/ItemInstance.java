// Stand-in for Minecraft's ItemInstance: what an item stack is to triggers.
package net.minecraft.world.item;

public interface ItemInstance {
    Item getItem();
}
