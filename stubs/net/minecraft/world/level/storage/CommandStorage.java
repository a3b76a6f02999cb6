// Stand-in for Minecraft's CommandStorage: compound tags by id.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

public class CommandStorage {
    private final Map<Identifier, CompoundTag> storage = new HashMap<>();

    public CompoundTag get(Identifier id) {
        CompoundTag tag = storage.get(id);
        return tag == null ? new CompoundTag() : tag.copy();
    }

    public void set(Identifier id, CompoundTag tag) { storage.put(id, tag.copy()); }
}
