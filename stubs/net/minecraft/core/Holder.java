// Stand-in for Minecraft's Holder: a value, with its registry key when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    T value();

    boolean is(ResourceKey<T> key);

    default boolean is(TagKey<T> tag) { return false; }

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean is(ResourceKey<T> key) { return false; }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final MappedRegistry<T> owner;

        /**
         * A reference made without an owner answers false to every tag check. In Minecraft, an
         * unbound reference throws instead.
         */
        public Reference(ResourceKey<T> key, T value) { this(key, value, null); }

        Reference(ResourceKey<T> key, T value, MappedRegistry<T> owner) {
            this.key = key;
            this.value = value;
            this.owner = owner;
        }

        public ResourceKey<T> key() { return key; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public T value() { return value; }
        @Override public boolean is(ResourceKey<T> other) { return key.equals(other); }
        @Override public boolean is(TagKey<T> tag) { return owner != null && owner.isIn(tag, value); }
    }
}
