// Stand-in for Minecraft's EntitySpawnReason.
package net.minecraft.world.entity;

/**
 * This has fewer values than the game's enum.
 */
public enum EntitySpawnReason { NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, MOB_SUMMONED, SPAWN_ITEM_USE, COMMAND, BREEDING, DISPENSER, TRIGGERED, LOAD }
