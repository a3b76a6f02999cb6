/*
 * A fishing bobber in ichor becomes a sinking weight that never gets a bite. While an unhooked
 * bobber is in ichor, the tick injection clears all bite state and runs only the base projectile
 * tick plus the owner and ground checks. It then applies its own sinking motion and cancels the
 * vanilla tick. Retrieve also clears bite state first, so reeling in from ichor finds nothing
 * biting.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.fluid.IchorFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingHook.class)
public abstract class IchorFishingHookMixin extends Projectile {
    @Shadow @Final private static EntityDataAccessor<Boolean> DATA_BITING;
    @Shadow private boolean biting;
    @Shadow private boolean openWater;
    @Shadow private int nibble;
    @Shadow private int timeUntilLured;
    @Shadow private int timeUntilHooked;
    @Shadow private int life;
    @Shadow private Entity hookedIn;

    protected IchorFishingHookMixin(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Shadow public abstract Player getPlayerOwner();
    @Shadow private boolean shouldStopFishing(Player player) { throw new AssertionError(); }

    @Unique
    private boolean theSift$inIchor() {
        BlockPos pos = blockPosition();
        FluidState fluid = level().getFluidState(pos);
        // Counts as in ichor when the bobber's block holds ichor and its y is at most 0.05 above
        // that fluid's surface. For example, block y 60 with height 0.9 accepts y up to 60.95.
        return fluid.getType() instanceof IchorFluid && getY() <= pos.getY() + fluid.getHeight(level(), pos) + 0.05;
    }

    @Unique
    private void theSift$cancelBite() {
        // Resets every flag and timer vanilla uses toward a bite, plus the synced DATA_BITING
        // value.
        biting = false; openWater = false; nibble = 0; timeUntilLured = 0; timeUntilHooked = 0;
        getEntityData().set(DATA_BITING, false);
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void theSift$sinkWithoutFishing(CallbackInfo ci) {
        // A bobber hooked into an entity, or outside ichor, runs the vanilla tick unchanged.
        if (hookedIn != null || !theSift$inIchor()) return;
        theSift$cancelBite();
        // super.tick resolves to Projectile's tick, so FishingHook's own tick body never runs
        // here.
        super.tick();
        Player player = getPlayerOwner();
        if (player == null) { discard(); ci.cancel(); return; }
        // When shouldStopFishing reports true on the server, the rest of this tick is skipped.
        if (!level().isClientSide() && shouldStopFishing(player)) { ci.cancel(); return; }
        // life counts consecutive ground ticks: 1200 in a row remove the bobber, and leaving the
        // ground resets the count to 0.
        if (onGround()) { if (++life >= 1200) discard(); } else life = 0;
        if (!isRemoved()) {
            Vec3 motion = getDeltaMovement();
            // Horizontal speed drops to 80% per tick. Vertical speed becomes 80% of the old value
            // minus 0.005, clamped to the range -0.035 to 0, so the bobber never rises. For
            // example, -0.02 becomes -0.021, while -0.05 becomes -0.045 and clamps to -0.035.
            Vec3 sinking = new Vec3(motion.x * 0.8, Math.max(-0.035, Math.min(0.0, motion.y * 0.8 - 0.005)), motion.z * 0.8);
            setDeltaMovement(sinking);
            move(MoverType.SELF, sinking);
            updateRotation();
        }
        ci.cancel();
    }

    /**
     * Clearing bite state before retrieve's body leaves it no bite to reel in while in ichor.
     */
    @Inject(method = "retrieve", at = @At("HEAD"))
    private void theSift$noCatchInIchor(ItemStack rod, CallbackInfoReturnable<Integer> cir) {
        if (theSift$inIchor()) theSift$cancelBite();
    }
}
