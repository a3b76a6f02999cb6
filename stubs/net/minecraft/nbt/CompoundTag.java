// Stand-in for Minecraft's CompoundTag: values by key.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putIntArray(String key, int[] value) { values.put(key, value.clone()); }
    public void putLongArray(String key, long[] value) { values.put(key, value.clone()); }
    public void put(String key, Tag value) { values.put(key, value); }
    public boolean contains(String key) { return values.containsKey(key); }
    public void remove(String key) { values.remove(key); }

    public String getStringOr(String key, String fallback) { return values.get(key) instanceof String value ? value : fallback; }
    /**
     * Only an int stored under the key is read; the game converts any numeric tag, such as a long,
     * to an int.
     */
    public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer value ? value : fallback; }
    public double getDoubleOr(String key, double fallback) { return values.get(key) instanceof Double value ? value : fallback; }
    public long getLongOr(String key, long fallback) { return values.get(key) instanceof Long value ? value : fallback; }
    /**
     * A stored number gives the fallback here; the game reads any nonzero numeric tag as true.
     */
    public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean value ? value : fallback; }
    public Optional<Long> getLong(String key) { return values.get(key) instanceof Long value ? Optional.of(value) : Optional.empty(); }
    public Optional<int[]> getIntArray(String key) { return values.get(key) instanceof int[] value ? Optional.of(value.clone()) : Optional.empty(); }
    public Optional<long[]> getLongArray(String key) { return values.get(key) instanceof long[] value ? Optional.of(value.clone()) : Optional.empty(); }
    public ListTag getListOrEmpty(String key) { return values.get(key) instanceof ListTag value ? value : new ListTag(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            copy.values.put(entry.getKey(), value instanceof CompoundTag compound ? compound.copy() : value instanceof ListTag list ? list.copy() : value);
        }
        return copy;
    }
}
