// Stand-in for Minecraft's PalettedContainerFactory: the stand-in's chunks keep their blocks in the level, not in palettes, so it carries nothing.
package net.minecraft.world.level.chunk;

public class PalettedContainerFactory {}
