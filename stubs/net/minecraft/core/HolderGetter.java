// Stand-in for Minecraft's HolderGetter: what registries hand out holders from.
package net.minecraft.core;

public interface HolderGetter<T> {}
