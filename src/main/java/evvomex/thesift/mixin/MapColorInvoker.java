/*
 * Exposes MapColor's constructor so that map colors can be created with a chosen id and color
 * value.
 */
package evvomex.thesift.mixin;

import net.minecraft.world.level.material.MapColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MapColor.class)
public interface MapColorInvoker {
    /**
     * The body only runs if the invoker was not applied.
     */
    @Invoker("<init>")
    static MapColor theSift$create(int id, int color) { throw new AssertionError("Map color constructor invoker was not applied"); }
}
