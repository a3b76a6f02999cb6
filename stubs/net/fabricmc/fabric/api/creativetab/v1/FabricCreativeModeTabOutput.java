// Stand-in for Fabric API's creative tab output: the stacks a tab lists.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class FabricCreativeModeTabOutput {
    public final List<ItemStack> stacks = new ArrayList<>();
    private final CreativeModeTab.ItemDisplayParameters context;

    public FabricCreativeModeTabOutput(CreativeModeTab.ItemDisplayParameters context) { this.context = context; }

    public CreativeModeTab.ItemDisplayParameters getContext() { return context; }
    public void accept(ItemStack stack) { stacks.add(stack); }
}
