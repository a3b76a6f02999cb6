// Stand-in for Minecraft's EquipmentAsset: what a worn item looks like, named by key.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {}
