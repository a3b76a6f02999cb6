/*
 * Reskins an entity's water splash when it is actually entering ichor, and narrows splashes made
 * by scavengers. The HEAD injection scans blocks around the entity's box and records, in two
 * per-entity fields, whether ichor is present and how high its surface reaches. The wrapped
 * addParticle calls later in the same method read those fields to swap bubble and splash particles
 * for ichor ones at that surface. Both fields are reset on each call, so they only describe the
 * current splash.
 */
package evvomex.thesift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import evvomex.thesift.entity.ScavengerEntity;
import evvomex.thesift.fluid.IchorFluid;
import evvomex.thesift.particle.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class IchorEntitySplashMixin {
    @Unique private boolean theSift$ichorSplash;
    @Unique private double theSift$splashSurface;

    @Inject(method = "doWaterSplashEffect", at = @At("HEAD"), require = 1)
    private void theSift$findSplashFluid(CallbackInfo ci) {
        Entity entity = (Entity) (Object) this;
        Level level = entity.level();
        // Shrinking the box by 0.001 keeps out blocks that merely touch its faces.
        AABB box = entity.getBoundingBox().deflate(0.001);
        this.theSift$ichorSplash = false;
        // The surface starts at the entity's feet, so the Math.max below can only raise it to a
        // higher ichor surface.
        this.theSift$splashSurface = entity.getY();

        // The scan reaches 0.05 below the box, so ichor just under the feet also counts.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY - 0.05, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            // Positions in unloaded chunks are skipped rather than loaded.
            if (!level.hasChunkAt(pos)) continue;
            FluidState fluid = level.getFluidState(pos);
            double surface = pos.getY() + fluid.getHeight(level, pos);
            // A block counts only when its fluid surface lies above the lowered box bottom. For
            // example, ichor at y 63 with height 0.9 gives 63.9, which counts for a box starting
            // at 63.5, since 63.9 > 63.45.
            if (fluid.getType() instanceof IchorFluid && surface > box.minY - 0.05) {
                this.theSift$ichorSplash = true;
                this.theSift$splashSurface = Math.max(this.theSift$splashSurface, surface);
            }
        }
    }

    /**
     * With require = 2, the mixin fails unless at least two addParticle calls in the method are
     * wrapped.
     */
    @WrapOperation(method = "doWaterSplashEffect",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/world/level/Level;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"),
            require = 2)
    private void theSift$fluidSplash(Level level, ParticleOptions particle, double x, double y, double z,
                                    double xd, double yd, double zd, Operation<Void> original) {
        Entity entity = (Entity) (Object) this;
        if (this.theSift$ichorSplash) {
            // Only bubble and splash particles are replaced. Any other particle passes through
            // unchanged, even in ichor.
            boolean bubble = particle.getType() == ParticleTypes.BUBBLE;
            if (bubble || particle.getType() == ParticleTypes.SPLASH) {
                particle = bubble ? ModParticles.ICHOR_BUBBLE : ModParticles.ICHOR_SPLASH;
                // Bubbles are placed 0.04 below the recorded surface and splashes 0.03 above it,
                // replacing the y that vanilla computed.
                y = this.theSift$splashSurface + (bubble ? -0.04 : 0.03);
            }
        }
        // For scavengers, each particle's horizontal offset from the entity is scaled to 40% and
        // its horizontal speed to 35%. For example, a particle 1.0 east of the centre ends up 0.4
        // east.
        if (entity instanceof ScavengerEntity) {
            x = entity.getX() + (x - entity.getX()) * 0.4;
            z = entity.getZ() + (z - entity.getZ()) * 0.4;
            xd *= 0.35;
            zd *= 0.35;
        }
        original.call(level, particle, x, y, z, xd, yd, zd);
    }
}
