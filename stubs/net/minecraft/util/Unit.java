// Stand-in for Minecraft's Unit: a value that carries nothing.
package net.minecraft.util;

public enum Unit { INSTANCE }
