// Stand-in for Minecraft's StructurePlaceSettings: placed as saved, unrotated.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {}
