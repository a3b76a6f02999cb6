// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL, TRY_WITH_EMPTY_HAND }
