// Stand-in for Minecraft's EntityDataSerializer.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {}
