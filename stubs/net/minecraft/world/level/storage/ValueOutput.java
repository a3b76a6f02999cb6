// Stand-in for Minecraft's ValueOutput: where an entity writes what it saves.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putLong(String key, long value);
    void putBoolean(String key, boolean value);
}
