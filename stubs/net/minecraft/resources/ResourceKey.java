// Stand-in for Minecraft's ResourceKey: a registry's id and an element's id.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * These keys are plain records that are equal by value; the game interns its keys, so equal keys
 * are one object.
 */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public boolean isFor(ResourceKey<? extends net.minecraft.core.Registry<?>> registryKey) { return registry.equals(registryKey.identifier()); }

    private static final Identifier ROOT = Identifier.fromNamespaceAndPath("minecraft", "root");

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) { return new ResourceKey<>(ROOT, id); }

    public ResourceKey<Registry<T>> registryKey() { return createRegistryKey(registry); }
}
