// Stand-in for Minecraft's SaplingBlock: a sapling that grows with its tree grower.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.grower.TreeGrower;

public class SaplingBlock extends BushBlock {
    public SaplingBlock(TreeGrower tree, BlockBehaviour.Properties properties) { super(properties); }
}
