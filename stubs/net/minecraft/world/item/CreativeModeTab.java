// Stand-in for Minecraft's CreativeModeTab: only its display parameters are used.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;

public class CreativeModeTab {
    public record ItemDisplayParameters(HolderLookup.Provider holders) {}
}
