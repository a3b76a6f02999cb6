// Stand-in for Minecraft's NaturalSpawner: the last spawn pass's count of chunks that may spawn.
package net.minecraft.world.level;

public final class NaturalSpawner {
    private NaturalSpawner() {}

    public record SpawnState(int getSpawnableChunkCount) {}
}
