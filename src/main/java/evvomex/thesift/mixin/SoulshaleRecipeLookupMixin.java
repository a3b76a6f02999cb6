/*
 * Upgrades the key given to RecipeManager.byKey through SoulshaleIds.upgrade before the lookup
 * runs.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.compat.SoulshaleIds;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(RecipeManager.class)
public abstract class SoulshaleRecipeLookupMixin {
    @ModifyVariable(method = "byKey", at = @At("HEAD"), argsOnly = true, require = 1)
    private ResourceKey<?> theSift$upgrade(ResourceKey<?> key) {
        // The key keeps its own registryKey, so only its identifier part changes.
        return ResourceKey.create(key.registryKey(), SoulshaleIds.upgrade(key.identifier()));
    }
}
