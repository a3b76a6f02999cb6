/*
 * Changes terrain blending in the Sift dimension. A blender built for a Sift world-gen region is
 * flagged. A flagged blender maps height linearly to a surface offset, interpolates density
 * between 8-block layers, and takes biomes from SiftBiomeTransition. Blenders for other dimensions
 * are never flagged and keep vanilla behaviour.
 */
package evvomex.thesift.mixin;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftBiomeTransition;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Blender.class)
public abstract class SiftBlenderSamplingMixin {
	@Unique
	private boolean theSift$sift;

	@Shadow @Final
	private Long2ObjectOpenHashMap<BlendingData> heightAndBiomeBlendingData;

	@Inject(method = "of", at = @At("RETURN"), require = 1)
	private static void theSift$identifyDimension(
		WorldGenRegion region,
		CallbackInfoReturnable<Blender> callback
	) {
		// The result is compared by reference with Blender.empty(), so the instance that method
		// returns is never flagged even for a Sift region.
		if (
			region != null
			&& region.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
			&& callback.getReturnValue() != Blender.empty()
		) ((SiftBlenderSamplingMixin) (Object) callback.getReturnValue()).theSift$sift = true;
	}

	@Shadow
	private static double heightToOffset(double height) {
		throw new AssertionError();
	}

	@Redirect(
		method = "blendOffsetAndFactor(II)Lnet/minecraft/world/level/levelgen/blending/Blender$BlendingOutput;",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/level/levelgen/blending/Blender;heightToOffset(D)D"
		),
		require = 1
	)
	private double theSift$linearSurfaceOffset(double height) {
		// Height 127.5 gives (127.5 + 0.5 - 128) / 128 = 0, and each 128 blocks above or below
		// shifts the offset by one.
		return theSift$sift
			? (height + 0.5 - 128.0) / 128.0
			: heightToOffset(height);
	}

	@Inject(method = "blendDensity", at = @At("HEAD"), cancellable = true, require = 1)
	private void theSift$resampleDensity(
		int x,
		int y,
		int z,
		float input,
		CallbackInfoReturnable<Float> callback
	) {
		// Layers where y is a multiple of 8 use vanilla. Both recursive calls below land on such
		// layers, so the recursion stops after one step.
		if (!theSift$sift || (y & 7) == 0) return;

		// Interpolate linearly between the densities at the surrounding 8-block layers
		int lower = Math.floorDiv(y, 8) * 8;
		Blender self = (Blender) (Object) this;
		float low = self.blendDensity(x, lower, z, input);
		float high = self.blendDensity(x, lower + 8, z, input);
		// For y = 13, lower is 8, so the result is low plus 5/8 of the gap to high. floorDiv keeps
		// negative y right; for example, y = -3 gives lower -8.
		callback.setReturnValue(low + (high - low) * (y - lower) / 8.0F);
	}

	@Inject(method = "blendBiome", at = @At("HEAD"), cancellable = true, require = 1)
	private void theSift$organicBiomeBoundary(
		int x,
		int y,
		int z,
		CallbackInfoReturnable<Holder<Biome>> callback
	) {
		if (!theSift$sift) return;
		// heightAndBiomeBlendingData is the blender's own per-chunk data, passed so the biome
		// sample can use it instead of vanilla's choice.
		callback.setReturnValue(SiftBiomeTransition.sample(
			heightAndBiomeBlendingData,
			x,
			y,
			z
		));
	}
}
