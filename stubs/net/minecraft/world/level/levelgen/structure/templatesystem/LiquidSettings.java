// Stand-in for Minecraft's LiquidSettings: whether a placed template takes on the fluid already there.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings { IGNORE_WATERLOGGING }
