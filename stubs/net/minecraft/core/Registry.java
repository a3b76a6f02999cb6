// Stand-in for Minecraft's Registry: values by id, registered once.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, HolderGetter<T> {
    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        MappedRegistry<Object> mapped = (MappedRegistry<Object>) registry;
        mapped.register(ResourceKey.create(mapped.key(), id), value, RegistrationInfo.BUILT_IN);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value, RegistrationInfo.BUILT_IN);
        return value;
    }

    ResourceKey<? extends Registry<T>> key();
    Identifier getKey(T value);
    Optional<Holder.Reference<T>> get(Identifier id);
    T getValue(Identifier id);
    default T getValue(ResourceKey<T> key) { return getValue(key.identifier()); }
    boolean containsKey(Identifier id);
}
