// Stand-in for Minecraft's LootTable: only its builder of pools is used.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LootTable {
    public static class Builder {
        public final List<LootPool.Builder> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) { pools.add(pool); return this; }
        public Builder modifyPools(Consumer<? super LootPool.Builder> modifier) { pools.forEach(modifier); return this; }
    }
}
