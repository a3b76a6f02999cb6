// Stand-in for Minecraft's MobCategory: a spawn group and its cap per chunk.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER(70), CREATURE(10), AMBIENT(15), WATER_CREATURE(5), MISC(-1);

    private final int max;

    MobCategory(int max) { this.max = max; }

    public int getMaxInstancesPerChunk() { return max; }
}
