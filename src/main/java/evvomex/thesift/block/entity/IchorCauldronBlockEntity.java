/*
 * Block entity with no data of its own, which exists so that IchorCauldronRenderer has something
 * to draw against.
 */
package evvomex.thesift.block.entity;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Marks an ichor cauldron for its renderer. */
public final class IchorCauldronBlockEntity extends BlockEntity {
    public IchorCauldronBlockEntity(BlockPos pos, BlockState state) {
        // Binds to the type registered as ICHOR_CAULDRON_BLOCK_ENTITY.
        super(ModBlocks.ICHOR_CAULDRON_BLOCK_ENTITY, pos, state);
    }
}
