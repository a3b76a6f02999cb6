/*
 * Attaches one IchorRegeneration object to each living entity and exposes it through the Carrier
 * interface. The object is ticked at the start of every baseTick.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.fluid.IchorRegeneration;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class IchorRegenerationMixin implements IchorRegeneration.Carrier {
    @Unique private final IchorRegeneration theSift$ichorRegeneration = new IchorRegeneration();

    @Override public IchorRegeneration theSift$ichorState() { return this.theSift$ichorRegeneration; }

    /**
     * Running at HEAD updates the regeneration state before the rest of that entity's baseTick.
     */
    @Inject(method = "baseTick", at = @At("HEAD"))
    private void theSift$updateIchorRegeneration(CallbackInfo ci) { this.theSift$ichorRegeneration.tick((LivingEntity) (Object) this); }
}
