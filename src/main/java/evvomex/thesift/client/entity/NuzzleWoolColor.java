/*
 * Works out a nuzzle's wool tint by filling a throwaway vanilla SheepRenderState with its dye
 * colour, a jeb_ name flag and a fractional tick age, then asking that state for the resulting
 * colour.
 */
package evvomex.thesift.client.entity;

import evvomex.thesift.entity.NuzzleEntity;

import net.minecraft.client.renderer.entity.state.SheepRenderState;

public final class NuzzleWoolColor {
	private NuzzleWoolColor() {}

	public static int get(NuzzleEntity entity, float partialTick) {
		SheepRenderState wool = new SheepRenderState();
		wool.woolColor = entity.getColor();
		wool.isJebSheep = entity.hasCustomName() && "jeb_".equals(entity.getName().getString());
		wool.ageInTicks = entity.tickCount + partialTick;
		return wool.getWoolColor();
	}
}
