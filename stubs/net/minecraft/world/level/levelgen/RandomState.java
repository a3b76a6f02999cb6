// Stand-in for Minecraft's RandomState: named random factories derived from the world seed.
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.Identifier;

public class RandomState {
    private final long seed;

    public RandomState(long seed) { this.seed = seed; }

    public PositionalRandomFactory getOrCreateRandomFactory(Identifier name) {
        return new PositionalRandomFactory(seed ^ name.toString().hashCode());
    }
}
