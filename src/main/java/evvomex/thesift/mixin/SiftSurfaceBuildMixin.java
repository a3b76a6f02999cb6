package evvomex.thesift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftSurfaceBiomeManager;
import evvomex.thesift.worldgen.SiftSurfaceTransition;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseBasedChunkGenerator.class)
public abstract class SiftSurfaceBuildMixin {
    /**
     * Reshapes a new chunk's columns toward neighbouring legacy terrain before any surface rule
     * runs, so the surface is laid on the blended heights.
     */
    @Inject(
            method = "buildSurface(Lnet/minecraft/server/level/WorldGenRegion;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/chunk/ChunkAccess;)V",
            at = @At("HEAD"),
            require = 1
    )
    private void theSift$blendLegacySurface(WorldGenRegion region, StructureManager structures, RandomState random,
            ChunkAccess chunk, CallbackInfo ci) {
        SiftSurfaceTransition.apply(region, chunk, (ChunkGenerator) (Object) this);
    }

    /**
     * In the Sift, the surface rules read their biomes through SiftSurfaceBiomeManager, which
     * shifts lookups near the surface so biome borders on the ground are ragged.
     */
    @WrapOperation(
            method = "buildSurface(Lnet/minecraft/server/level/WorldGenRegion;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/chunk/ChunkAccess;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/levelgen/NoiseBasedChunkGenerator;buildSurface(Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/world/level/biome/BiomeManager;)V"
            )
    )
    private void theSift$raggedSurfaceBiomes(NoiseBasedChunkGenerator generator, ChunkAccess target, BiomeManager biomes,
            Operation<Void> original, WorldGenRegion region, StructureManager structures, RandomState random,
            ChunkAccess chunk) {
        // Other dimensions keep the manager they were given.
        BiomeManager handed = region.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
                ? new SiftSurfaceBiomeManager(biomes, chunk, region.getSeed())
                : biomes;
        original.call(generator, target, handed);
    }
}
