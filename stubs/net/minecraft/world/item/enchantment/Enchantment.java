// Stand-in for Minecraft's Enchantment: its highest level.
package net.minecraft.world.item.enchantment;

public record Enchantment(int maxLevel) {}
