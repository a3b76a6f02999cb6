// Stand-in for Minecraft's Tag: a value in a saved tree.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {}
