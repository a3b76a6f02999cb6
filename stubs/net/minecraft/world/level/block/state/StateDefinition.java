// Stand-in for Minecraft's StateDefinition: an owner's properties and its states, one object per combination of values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
    }

    public List<Property<?>> getProperties() { return properties; }

    public S any() {
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
        return state(values);
    }

    public S state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), key -> {
            Comparable<?>[] ordered = new Comparable<?>[properties.size()];
            for (int i = 0; i < ordered.length; i++) ordered[i] = values.get(properties.get(i));
            return factory.create(owner, properties.toArray(new Property<?>[0]), ordered);
        });
    }

    public interface Factory<O, S> {
        S create(O owner, Property<?>[] keys, Comparable<?>[] values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) properties.put(property.getName(), property);
            return this;
        }

        /**
         * The default-state function is ignored and no states are built here; each is made on its
         * first request through state, where the game builds every combination up front.
         */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(owner, List.copyOf(properties.values()), factory);
        }
    }
}
