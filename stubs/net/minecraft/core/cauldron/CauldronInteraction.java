// Stand-in for Minecraft's CauldronInteraction: named maps of what items do to a cauldron.
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public interface CauldronInteraction {
    static InteractionMap newInteractionMap(String name) { return new InteractionMap(name, new HashMap<>()); }

    record InteractionMap(String name, Map<Item, CauldronInteraction> map) {}
}
