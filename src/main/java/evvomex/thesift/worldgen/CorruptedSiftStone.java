package evvomex.thesift.worldgen;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Deterministic block-resolution siftslate/soulshale field for authored corruption. */
public final class CorruptedSiftStone {
    private CorruptedSiftStone() {}

    // Sample coordinates are rotated and sheared off the block axes so the pattern does not
    // line up with the world grid.
    public static BlockState at(BlockPos pos, long seed) {
        double x = pos.getX(), y = pos.getY(), z = pos.getZ();
        // Cosine and sine of 30 degrees.
        double cos = 0.8660254D, sin = 0.5D;
        double u = (x * cos + z * sin) / 10.5D;
        double v = (y + x * 0.19D - z * 0.13D) / 8.5D;
        double w = (z * cos - x * sin + y * 0.17D) / 10.5D;
        double coarse = SiftOrganicNoise.sample(seed, u, v, w);
        double chips = SiftOrganicNoise.sample(
                seed ^ 0x53544f4e454c4f42L, u * 2.17D + 31.0D,
                v * 2.17D - 17.0D, w * 2.17D + 11.0D);
        // Coarse noise dominates; the chips layer, at 2.17 times the frequency, roughens the
        // edges. Coarse 0.1 with chips 0 gives 0.078, below 0.089, so soulshale.
        double blend = 0.22D * chips + 0.78D * coarse;
        boolean soulshale = blend < 0.089D;
        return (soulshale ? ModBlocks.SOULSHALE : ModBlocks.SIFTSLATE).defaultBlockState();
    }
}
