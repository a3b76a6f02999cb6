/*
 * Adjusts world-generation regions around chunks that SiftTerrainUpgrade treats as legacy. In The
 * Sift, SiftTerrainUpgrade answers the old-chunk check, and direct writes are refused into legacy
 * chunks at or past the features stage. Every setBlock call is also offered to
 * SiftTerrainUpgrade.protects, which can veto it.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftTerrainUpgrade;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldGenRegion.class)
public abstract class SiftWorldGenUpgradeMixin {
    @Inject(method = "isOldChunkAround", at = @At("HEAD"), cancellable = true, require = 1)
    private void theSift$findLegacySift(ChunkPos center, int radius, CallbackInfoReturnable<Boolean> cir) {
        WorldGenRegion region = (WorldGenRegion) (Object) this;
        // Outside The Sift the vanilla isOldChunkAround runs unchanged; inside it, the vanilla
        // result is replaced entirely.
        if (!region.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)) return;
        cir.setReturnValue(SiftTerrainUpgrade.hasLegacyAround(region, center, radius));
    }

    @Inject(method = "ensureCanWrite", at = @At("HEAD"), cancellable = true, require = 1)
    private void theSift$protectDirectFeatureWrites(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        WorldGenRegion region = (WorldGenRegion) (Object) this;
        // The >> 4 shift turns block coordinates into chunk coordinates, so x = -17 gives chunk
        // -2. Positions whose chunk is not in the region fall through to vanilla.
        if (!region.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY) || !region.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return;
        var chunk = region.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        // Returning false reports the position as unwritable. Non-legacy chunks, and legacy chunks
        // still before features, fall through to vanilla.
        if (SiftTerrainUpgrade.legacy(chunk) && chunk.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES)) cir.setReturnValue(false);
    }

    @Inject(method = "setBlock", at = @At("HEAD"), cancellable = true, require = 1)
    private void theSift$preserveLegacyBuilds(BlockPos pos, BlockState state, int flags, int updateLimit, CallbackInfoReturnable<Boolean> cir) {
        // This hook does no dimension check of its own; a true result from protects cancels the
        // placement with false.
        if (SiftTerrainUpgrade.protects((WorldGenRegion) (Object) this, pos, state)) cir.setReturnValue(false);
    }
}
