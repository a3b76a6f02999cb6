// Stand-in for Minecraft's ValueInput: where an entity reads what it saved.
package net.minecraft.world.level.storage;

public interface ValueInput {
    long getLongOr(String key, long fallback);
    boolean getBooleanOr(String key, boolean fallback);
}
