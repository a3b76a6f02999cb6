// Stand-in for Minecraft's advancement DisplayInfo.
package net.minecraft.advancements;

public class DisplayInfo {}
