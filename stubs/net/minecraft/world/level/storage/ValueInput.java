// Stand-in for Minecraft's ValueInput: where an entity reads what it saved.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

public interface ValueInput {
    long getLongOr(String key, long fallback);
    boolean getBooleanOr(String key, boolean fallback);
    int getIntOr(String key, int fallback);
    double getDoubleOr(String key, double fallback);
    String getStringOr(String key, String fallback);
    <T> Optional<T> read(String key, Codec<T> codec);
}
