// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set and remove throw UnsupportedOperationException here; the game's ListTag supports both.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();

    @Override public Tag get(int index) { return values.get(index); }
    @Override public int size() { return values.size(); }
    @Override public void add(int index, Tag value) { values.add(index, value); }

    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag value : values) copy.add(value instanceof CompoundTag compound ? compound.copy() : value instanceof ListTag list ? list.copy() : value);
        return copy;
    }
}
