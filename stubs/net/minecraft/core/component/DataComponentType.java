// Stand-in for Minecraft's DataComponentType: a named component kind.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
