// Stand-in for Minecraft's WorldGenLevel.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    net.minecraft.core.RegistryAccess registryAccess();
    long getSeed();
}
