// Stand-in for Minecraft's BlockAndTintGetter: the blocks a chunk section is built from.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {}
