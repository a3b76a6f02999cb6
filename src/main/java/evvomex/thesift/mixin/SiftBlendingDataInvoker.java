/*
 * Exposes BlendingData's constructor, taking min and max sections and optional heights, and its
 * iterateBiomes method to mod code. The mixin replaces the static body, which throws only if
 * called without mixin applied.
 */
package evvomex.thesift.mixin;

import java.util.Optional;

import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BlendingData.class)
public interface SiftBlendingDataInvoker {
	@Invoker("<init>")
	static BlendingData theSift$create(
		int minSection,
		int maxSection,
		Optional<float[]> heights
	) {
		throw new AssertionError();
	}

	@Invoker("iterateBiomes")
	void theSift$biomes(
		int x,
		int y,
		int z,
		BlendingData.BiomeConsumer consumer
	);
}
