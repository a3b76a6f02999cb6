// Stand-in for Minecraft's MappedRegistry: a map from id to holder, and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public Holder.Reference<T> register(ResourceKey<T> id, T value, RegistrationInfo info) {
        // Only a repeated id is refused here. Minecraft also refuses a value registered twice, and
        // any registration after freezing, but this stub never freezes.
        if (byId.containsKey(id.identifier())) throw new IllegalStateException("Duplicate registration " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(id, value, this);
        byId.put(id.identifier(), holder);
        ids.put(value, id.identifier());
        return holder;
    }

    public void addToTag(TagKey<T> tag, Set<T> values) { tags.computeIfAbsent(tag, key -> new HashSet<>()).addAll(values); }
    public Holder<T> wrapAsHolder(T value) {
        Identifier id = ids.get(value);
        return id == null ? Holder.direct(value) : byId.get(id);
    }

    public Set<T> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, Set.of()); }

    public boolean isIn(TagKey<T> tag, T value) { return tags.getOrDefault(tag, Set.of()).contains(value); }
    public Set<Identifier> keySet() { return byId.keySet(); }
    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public Identifier getKey(T value) { return ids.get(value); }
    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    @Override public T getValue(Identifier id) { return get(id).map(Holder.Reference::value).orElse(null); }
    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    public Optional<Holder.Reference<T>> get(ResourceKey<T> id) { return Optional.ofNullable(byId.get(id.identifier())); }
    public T getValue(ResourceKey<T> id) { return get(id).map(Holder.Reference::value).orElse(null); }
    public boolean containsKey(ResourceKey<T> id) { return byId.containsKey(id.identifier()); }
    @Override public Holder.Reference<T> getOrThrow(ResourceKey<T> id) { return get(id).orElseThrow(() -> new IllegalStateException("Missing " + id)); }
}
