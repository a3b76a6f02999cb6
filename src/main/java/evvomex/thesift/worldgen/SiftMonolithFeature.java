package evvomex.thesift.worldgen;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The Sift's natural ground that monoliths may stand in. */
public final class SiftMonolithFeature {
    private SiftMonolithFeature() {}

    /** Natural Sift ground, less soulshale growth, ichor snow, sculk and bone. */
    public static boolean isSiftTerrain(BlockState state) {
        return SiftLandmarkTerrain.isGround(state) && !state.is(ModBlocks.SOULSHALE_GROWTH) && !state.is(ModBlocks.ICHOR_SNOW_BLOCK)
                && !state.is(Blocks.SCULK) && !state.is(Blocks.BONE_BLOCK);
    }
}
