// Stand-in for Minecraft's NoiseGeneratorSettings: only the block that fills the terrain.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(BlockState defaultBlock) {}
