// Stand-in for Minecraft's advancement Criterion: a trigger and its conditions.
package net.minecraft.advancements.triggers;

public record Criterion<T>(String trigger, T conditions) {}
