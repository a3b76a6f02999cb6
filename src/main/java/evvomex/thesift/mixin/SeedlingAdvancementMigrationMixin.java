/*
 * Before advancement progress is updated against its requirements, moves progress stored under old
 * criterion names to their new names. A name containing "grimstone" becomes the same name with
 * "soulshale", and "the_sift:sifter" becomes "the_sift:seedling". Each move happens only when the
 * requirements list the new name.
 */
package evvomex.thesift.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.CriterionProgress;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AdvancementProgress.class)
public abstract class SeedlingAdvancementMigrationMixin {
	@Shadow @Final
	private Map<String, CriterionProgress> criteria;

	@Inject(method = "update", at = @At("HEAD"), require = 1)
	private void theSift$preserveSeedlingCriterion(
		AdvancementRequirements requirements,
		CallbackInfo callback
	) {
		// The key set is copied because the loop removes entries from criteria while iterating.
		for (String previous : List.copyOf(criteria.keySet())) {
			String target = previous.replace("grimstone", "soulshale");
			if (previous.equals(target) || !requirements.names().contains(target))
				continue;

			CriterionProgress legacyProgress = criteria.remove(previous);
			CriterionProgress canonical = criteria.get(target);
			// If both names exist, the old progress wins only when it is done and the new one
			// isn't. Otherwise the old entry is simply dropped.
			if (
				canonical == null
				|| (!canonical.isDone() && legacyProgress.isDone())
			) criteria.put(target, legacyProgress);
		}

		// An advancement without a seedling criterion keeps any sifter entry untouched.
		if (!requirements.names().contains("the_sift:seedling")) return;

		CriterionProgress legacy = criteria.remove("the_sift:sifter");
		if (legacy == null) return;

		CriterionProgress current = criteria.get("the_sift:seedling");
		if (
			current == null
			|| (!current.isDone() && legacy.isDone())
		) criteria.put("the_sift:seedling", legacy);
	}
}
