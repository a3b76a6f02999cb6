// Stand-in for Minecraft's PoiManager: the stand-in keeps no points of interest; chunk reading is handed one.
package net.minecraft.world.entity.ai.village.poi;

public class PoiManager {}
