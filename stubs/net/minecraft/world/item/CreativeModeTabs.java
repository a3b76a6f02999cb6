// Stand-in for Minecraft's CreativeModeTabs: the tab keys this mod adds to.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only two tab keys here; Minecraft's class defines them all.
 */
public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = ResourceKey.create(REGISTRY, Identifier.fromNamespaceAndPath("minecraft", "functional_blocks"));

    public static final ResourceKey<CreativeModeTab> INGREDIENTS = ResourceKey.create(REGISTRY, Identifier.fromNamespaceAndPath("minecraft", "ingredients"));

    private CreativeModeTabs() {}
}
