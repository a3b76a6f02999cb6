// Stand-in for Minecraft's LootContextParams: the parameters this mod reads.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    public static final ContextKey<Vec3> ORIGIN = new ContextKey<>(Identifier.fromNamespaceAndPath("minecraft", "origin"));

    private LootContextParams() {}
}
