/*
 * Passes the identifier given to ServerAdvancementManager.get through SoulshaleIds.upgrade, so the
 * lookup searches for whatever identifier that method returns.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.compat.SoulshaleIds;

import net.minecraft.resources.Identifier;
import net.minecraft.server.ServerAdvancementManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ServerAdvancementManager.class)
public abstract class SoulshaleAdvancementLookupMixin {
    @ModifyVariable(method = "get", at = @At("HEAD"), argsOnly = true, require = 1)
    private Identifier theSift$upgrade(Identifier id) {
        return SoulshaleIds.upgrade(id);
    }
}
