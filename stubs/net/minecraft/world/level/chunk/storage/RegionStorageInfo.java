// Stand-in for Minecraft's RegionStorageInfo: which storage a chunk is read from; nothing here uses it.
package net.minecraft.world.level.chunk.storage;

public class RegionStorageInfo {}
