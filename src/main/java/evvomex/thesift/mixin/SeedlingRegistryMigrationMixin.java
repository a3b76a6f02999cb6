/*
 * Rewrites old the_sift identifiers to current ones at the start of MappedRegistry lookups by
 * identifier and by resource key. This lets get, getValue and containsKey find renamed entries.
 * Which renames apply depends on the registry being asked. Blocks and items map overgrown_lotus,
 * entity types map sifter, items map sifter_spawn_egg, and sound events map every path starting
 * with entity.sifter.
 */
package evvomex.thesift.mixin;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(MappedRegistry.class)
public abstract class SeedlingRegistryMigrationMixin<T> {
	@Shadow
	public abstract ResourceKey<? extends Registry<T>> key();

	@ModifyVariable(
		method = {
			"get(Lnet/minecraft/resources/Identifier;)Ljava/util/Optional;",
			"getValue(Lnet/minecraft/resources/Identifier;)Ljava/lang/Object;",
			"containsKey(Lnet/minecraft/resources/Identifier;)Z"
		},
		at = @At("HEAD"),
		argsOnly = true,
		require = 1
	)
	private Identifier theSift$upgradeIdentifier(Identifier id) {
		return theSift$remapLegacyId(id);
	}

	@ModifyVariable(
		method = {
			"get(Lnet/minecraft/resources/ResourceKey;)Ljava/util/Optional;",
			"getValue(Lnet/minecraft/resources/ResourceKey;)Ljava/lang/Object;",
			"containsKey(Lnet/minecraft/resources/ResourceKey;)Z"
		},
		at = @At("HEAD"),
		argsOnly = true,
		require = 1
	)
	private ResourceKey<T> theSift$upgradeKey(ResourceKey<T> key) {
		Identifier id = theSift$remapLegacyId(key.identifier());
		// When nothing changed, the original key is returned. Otherwise a new key is built for
		// this registry; for example, an entity type key the_sift:sifter becomes
		// the_sift:seedling.
		return id.equals(key.identifier())
			? key
			: ResourceKey.create(this.key(), id);
	}

	@Unique
	private Identifier theSift$remapLegacyId(Identifier id) {
		// Null and identifiers from other namespaces pass through unchanged.
		if (
			id == null
			|| !id.getNamespace().equals("the_sift")
		) return id;

		String path = id.getPath();
		if (
			(this.key().equals(Registries.BLOCK)
				|| this.key().equals(Registries.ITEM))
			&& path.equals("overgrown_lotus")
		) return Identifier.fromNamespaceAndPath(
			"the_sift",
			"blue_saucer_bloom"
		);

		if (
			this.key().equals(Registries.ENTITY_TYPE)
			&& path.equals("sifter")
		) return Identifier.fromNamespaceAndPath("the_sift", "seedling");

		if (
			this.key().equals(Registries.ITEM)
			&& path.equals("sifter_spawn_egg")
		) return Identifier.fromNamespaceAndPath(
			"the_sift",
			"seedling_spawn_egg"
		);

		// Only the prefix is swapped, so entity.sifter.hurt becomes entity.seedling.hurt.
		if (
			this.key().equals(Registries.SOUND_EVENT)
			&& path.startsWith("entity.sifter.")
		) return Identifier.fromNamespaceAndPath(
			"the_sift",
			"entity.seedling." + path.substring("entity.sifter.".length())
		);

		return id;
	}
}
