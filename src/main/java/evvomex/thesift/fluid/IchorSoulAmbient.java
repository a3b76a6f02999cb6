package evvomex.thesift.fluid;

import evvomex.thesift.particle.ModParticles;
import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/// Ambient soul particles above ichor source blocks with air overhead.
public final class IchorSoulAmbient {
    private IchorSoulAmbient() {
    }

    public static void animate(Level level, BlockPos position, FluidState fluid, RandomSource random) {
        // Only source blocks with air directly above them produce particles.
        if (!fluid.isSource() || !level.getBlockState(position.above()).isAir()) return;

        double surfaceY = position.getY() + fluid.getHeight(level, position);
        // There is a 1 in 48 chance per call. The particle appears 0.1 to 0.6 below the surface,
        // anywhere across x and within the middle half in z.
        if (random.nextInt(48) == 0) {
            level.addParticle(ModParticles.ICHOR_SOUL_SURFACE,
                    position.getX() + random.nextDouble(),
                    surfaceY - 0.1D - random.nextDouble() * 0.5D,
                    position.getZ() + 0.25D + random.nextDouble() * 0.5D,
                    0.0D, 0.0D, 0.0D);
        }

        // There is a 1 in 18 chance per call, and the rising soul starts just above the surface in
        // the middle 0.6 of the block.
        if (random.nextInt(18) == 0 && canRise(level, position)) {
            level.addParticle(ModParticles.ICHOR_SOUL_RISING,
                    position.getX() + 0.2D + random.nextDouble() * 0.6D,
                    surfaceY + 0.05D,
                    position.getZ() + 0.2D + random.nextDouble() * 0.6D,
                    0.0D, 0.0D, 0.0D);
        }
    }

    public static boolean canRise(Level level, BlockPos surface) {
        // Souls rise under a roof, or in the open at soul night, and need twelve blocks of air above.
        boolean shelteredAtSurface = level.getHeight(Heightmap.Types.WORLD_SURFACE, surface.getX(), surface.getZ()) > surface.getY() + 1;
        if (!shelteredAtSurface && !isSoulNight(level)) return false;
        // A roof therefore has to sit more than twelve blocks above the surface before souls rise
        // under it.
        for (int i = 1; i <= 12; i++) {
            if (!level.getBlockState(surface.above(i)).isAir()) return false;
        }
        return true;
    }

    /// Always true in the Nether and the End; in The Sift it follows the tides' night blend, and in
    /// the Overworld it covers ticks 13000 to 23000 of the day.
    public static boolean isSoulNight(Level level) {
        if (level.dimension() == Level.NETHER || level.dimension() == Level.END) return true;
        if (level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            return SiftTides.nightBlend(level.getDefaultClockTime()) >= 0.5f;
        }
        // floorMod keeps negative clock times in range. For example, -1000 becomes 23000, which is
        // not night.
        long time = Math.floorMod(level.getDefaultClockTime(), 24000L);
        // Dimensions other than those named above never have a soul night.
        return level.dimension() == Level.OVERWORLD && time >= 13000L && time < 23000L;
    }
}
