/*
 * Intercepts values registered in MappedRegistry and swaps in extended advancements. balanced_diet
 * goes through SiftBalancedDiet.extend. kill_a_mob and kill_all_mobs go through
 * SiftMonsterAdvancements.extend, with the flag true only for kill_all_mobs. Every other value is
 * registered unchanged.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.advancement.SiftBalancedDiet;
import evvomex.thesift.advancement.SiftMonsterAdvancements;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MappedRegistry.class)
public abstract class SiftBalancedDietMixin<T> {
	/**
	 * index = 2 selects local slot 2, the value parameter of register after this and the key. The
	 * extra handler parameters give access to the key.
	 */
	@ModifyVariable(
		method = "register",
		at = @At("HEAD"),
		argsOnly = true,
		index = 2,
		require = 1
	)
	private T theSift$addFoods(
		T value,
		ResourceKey<T> key,
		T original,
		RegistrationInfo info
	) {
		if (
			key.isFor(Registries.ADVANCEMENT)
			&& key.identifier().toString().equals("minecraft:husbandry/balanced_diet")
		) return (T) SiftBalancedDiet.extend((Advancement) value);

		if (!key.isFor(Registries.ADVANCEMENT)) return value;
		String id = key.identifier().toString();

		return id.equals("minecraft:adventure/kill_a_mob")
			|| id.equals("minecraft:adventure/kill_all_mobs")
			? (T) SiftMonsterAdvancements.extend(
				(Advancement) value,
				id.endsWith("kill_all_mobs")
			)
			: value;
	}
}
