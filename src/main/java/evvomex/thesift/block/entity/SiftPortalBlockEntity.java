/*
 * Block entity with no stored data, which exists so that the portal renderer can be attached to
 * each portal block.
 */
package evvomex.thesift.block.entity;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SiftPortalBlockEntity extends BlockEntity {
    /**
     * Binds to the type registered as SIFT_PORTAL_BLOCK_ENTITY.
     */
    public SiftPortalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SIFT_PORTAL_BLOCK_ENTITY, pos, state);
    }
}
