// Stand-in for Minecraft's StateHolder: an owner and its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

    protected StateHolder(O owner, Property<?>[] keys, Comparable<?>[] values) {
        this.owner = owner;
        if (keys != null) for (int i = 0; i < keys.length; i++) this.values.put(keys[i], values[i]);
    }

    protected abstract StateDefinition<O, S> definition();

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) values.get(property);
    }

    /**
     * Any value is accepted, unlike the game, which throws IllegalArgumentException for a value
     * the property does not allow.
     */
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return definition().state(changed);
    }

    @Override public String toString() { return owner + "" + values; }
}
