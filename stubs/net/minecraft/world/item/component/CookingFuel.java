// Stand-in for Minecraft's CookingFuel component: how long an item burns.
package net.minecraft.world.item.component;

public record CookingFuel(int burnTicks) {}
