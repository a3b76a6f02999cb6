// Stand-in for Minecraft's ServerChunkCache: only its random state is used.
package net.minecraft.server.level;

import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final RandomState randomState = new RandomState(0L);

    public RandomState randomState() { return randomState; }
}
