// Stand-in for Minecraft's LootPool: only its builder of entries is used.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public class LootPool {
    public static Builder lootPool() { return new Builder(); }

    public static class Builder {
        public final List<LootPoolEntryContainer.Builder<?>> entries = new ArrayList<>();

        public Builder add(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry); return this; }
    }
}
