/*
 * Picks particles for projectiles moving through fluid and checks whether an entity's hitbox
 * reaches into ichor. trailParticle maps a fluid state to ichor bubbles, water bubbles or lava
 * particles. spawnTrail uses that mapping for four points behind a projectile, on the client only.
 * isTouchingIchor walks every block cell that the slightly shrunken hitbox spans and compares the
 * bottom of the box with the surface of each ichor cell.
 */
package evvomex.thesift.fluid;

import evvomex.thesift.particle.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared fluid helpers for projectiles: ichor contact checks and in-fluid particle trails. */
public final class ProjectileFluidEffects {
    private ProjectileFluidEffects() {
    }

    /**
     * Returns null for any fluid that is neither ichor nor tagged water or lava, including empty
     * fluid, so callers must skip null. Ichor is tested first, so it wins even if it also carried
     * the water tag.
     */
    public static ParticleOptions trailParticle(FluidState fluid) {
        if (fluid.getType() instanceof IchorFluid) {
            return ModParticles.ICHOR_BUBBLE;
        }
        if (fluid.is(FluidTags.WATER)) {
            return ParticleTypes.BUBBLE;
        }
        if (fluid.is(FluidTags.LAVA)) {
            return ParticleTypes.LAVA;
        }
        return null;
    }

    public static boolean isTouchingIchor(Entity entity) {
        // Shrinking the box by 0.001 keeps an edge that lies exactly on a block boundary from
        // reaching the next cell; for example maxY 65.0 floors to 65, but after shrinking it
        // floors to 64.
        AABB hitbox = entity.getBoundingBox().deflate(0.001D);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(hitbox.minX); x <= Mth.floor(hitbox.maxX); x++) {
            for (int y = Mth.floor(hitbox.minY); y <= Mth.floor(hitbox.maxY); y++) {
                for (int z = Mth.floor(hitbox.minZ); z <= Mth.floor(hitbox.maxZ); z++) {
                    cursor.set(x, y, z);
                    // Cells in unloaded chunks are skipped rather than read, so ichor there counts
                    // as absent.
                    if (!entity.level().hasChunkAt(cursor)) {
                        continue;
                    }
                    FluidState fluid = entity.level().getFluidState(cursor);
                    if (fluid.getType() instanceof IchorFluid) {
                        // The surface is the cell's base plus the fluid height; y 64 with height
                        // 0.5 gives 64.5, so a box bottom at 64.6 does not count as touching.
                        double surfaceY = y + fluid.getHeight(entity.level(), cursor);
                        if (hitbox.minY < surfaceY) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void spawnTrail(Entity projectile, Vec3 velocity) {
        // Particles are spawned on the client only, and a near-zero velocity (squared length under
        // 1e-7) would put every sample on the same point.
        if (!projectile.level().isClientSide() || velocity.lengthSqr() < 1.0E-7D) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // Samples lie at 0, 0.25, 0.5 and 0.75 of one tick's velocity behind the current
            // position, which fills the distance covered this tick.
            Vec3 sample = projectile.position().subtract(velocity.scale(i * 0.25D));
            BlockPos pos = BlockPos.containing(sample);
            FluidState fluid = projectile.level().getFluidState(pos);
            // Skips samples in empty fluid or at or above the fluid surface of their cell.
            if (fluid.isEmpty() || sample.y >= pos.getY() + fluid.getHeight(projectile.level(), pos)) {
                continue;
            }
            ParticleOptions particle = trailParticle(fluid);
            if (particle == null) {
                continue;
            }
            if (particle == ParticleTypes.LAVA) {
                // Lava is emitted only at the current position and only when tickCount is a
                // multiple of 4, so there is at most one lava particle every fourth tick, and it
                // has no motion.
                if (i == 0 && (projectile.tickCount & 3) == 0) {
                    projectile.level().addParticle(particle, sample.x, sample.y, sample.z, 0D, 0D, 0D);
                }
            } else {
                // Bubble particles take the projectile's velocity as their own motion.
                projectile.level().addParticle(particle, sample.x, sample.y, sample.z,
                        velocity.x, velocity.y, velocity.z);
            }
        }
    }
}
