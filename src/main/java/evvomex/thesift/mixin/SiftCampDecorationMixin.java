/*
 * Sets camp protection and portal vegetation state around each placed feature during biome
 * decoration, and once the chunk is decorated, landscapes the camp ground. Each begin call returns
 * the state it replaced. The finally block hands that state back to the matching end call, so the
 * earlier state comes back even if placement throws.
 */
package evvomex.thesift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import evvomex.thesift.worldgen.SiftCampProtection;
import evvomex.thesift.worldgen.SiftPortalVegetation;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.FeaturePlacer;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkGenerator.class)
public abstract class SiftCampDecorationMixin {
    @WrapOperation(
            method = "applyBiomeDecoration",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/placement/FeaturePlacer;placeWithBiomeCheck(Lnet/minecraft/world/level/levelgen/placement/PlacedFeature;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;)Z"
            )
    )
    private boolean sift$protectCamp(FeaturePlacer placer, PlacedFeature feature, RandomSource random, BlockPos origin,
            Operation<Boolean> original, WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        // The value returned here is kept and passed back to endDecoration, so the protection that
        // was active before this feature is restored afterwards.
        SiftCampProtection previous = SiftCampProtection.beginDecoration(level, origin);
        Boolean vegetation = SiftPortalVegetation.beginNatural(feature, level);
        try {
            return original.call(placer, feature, random, origin);
        } finally {
            SiftPortalVegetation.endNatural(vegetation);
            SiftCampProtection.endDecoration(previous);
        }
    }

    /**
     * TAIL runs after every feature for the chunk has been placed. Camp ground gets the chunk's
     * minimum corner: chunk (2, -1) gives block X 32 and Z -16.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("TAIL"))
    private void theSift$landscapeCampSoil(WorldGenLevel level, ChunkAccess chunk, StructureManager structures,
            CallbackInfo ci) {
        ChunkPos chunkPos = chunk.getPos();
        SiftCampProtection.decorateCampGround(level, chunkPos.getMinBlockX(), chunkPos.getMinBlockZ());
    }
}
