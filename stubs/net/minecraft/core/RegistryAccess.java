// Stand-in for Minecraft's RegistryAccess: the built-in registries and the ones loaded from data.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, MappedRegistry<?>> data = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        MappedRegistry<?> builtIn = BuiltInRegistries.REGISTRIES.get(key);
        if (builtIn != null) return (Registry<E>) builtIn;
        // An unknown key gets a new empty registry here. Minecraft throws instead.
        return (Registry<E>) data.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<Object>>) k));
    }
}
