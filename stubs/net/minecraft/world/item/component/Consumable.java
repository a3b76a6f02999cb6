// Stand-in for Minecraft's Consumable component: how long using the item takes.
package net.minecraft.world.item.component;

public record Consumable(float consumeSeconds) {}
