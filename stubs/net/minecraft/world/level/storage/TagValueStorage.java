// Stand-in for Minecraft's tag-backed value input and output: values in a compound tag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.nbt.CompoundTag;

public record TagValueStorage(CompoundTag tag) implements ValueInput, ValueOutput {
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    /** Values are kept as their JSON text. */
    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // Keeps the value as JSON text in a string tag, where Minecraft's tag output encodes it
        // directly as NBT.
        codec.encode(value, JsonOps.INSTANCE).result().ifPresent(json -> tag.putString(key, json.toString()));
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!tag.contains(key)) return Optional.empty();
        JsonElement json = com.google.gson.JsonParser.parseString(tag.getStringOr(key, "null"));
        return codec.parse(JsonOps.INSTANCE, json).result();
    }
}
