// Stand-in for Minecraft's CeilingHangingSignBlock: a hanging sign.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.WoodType;

public class CeilingHangingSignBlock extends SignBlock {
    /**
     * Lacks the game's ROTATION, ATTACHED and WATERLOGGED properties.
     */
    public CeilingHangingSignBlock(WoodType type, BlockBehaviour.Properties properties) { super(type, properties); }
}
