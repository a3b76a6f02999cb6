/*
 * Adds an ichor cauldron with three fill levels and the item actions that move ichor in and out of
 * it. registerInteractions writes into two tables. One is the game's empty-cauldron map, so an
 * ichor bucket or bottle works on a plain cauldron. The other is this block's own INTERACTIONS
 * map, which applies once the cauldron holds ichor. Each handler changes the world only on the
 * server but returns SUCCESS on both sides. Pouring a bottle goes through pour, which swaps the
 * bottle for a glass bottle, places the new state and plays the sound.
 */
package evvomex.thesift.block;

import evvomex.thesift.block.entity.IchorCauldronBlockEntity;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A cauldron of ichor, filled and emptied as water's is; its block entity serves the renderer. */
public final class IchorCauldronBlock extends LayeredCauldronBlock implements EntityBlock {
    /**
     * Created empty here and filled by registerInteractions; the constructor passes this same map
     * to every instance of the block.
     */
    public static final CauldronInteraction.InteractionMap INTERACTIONS = CauldronInteraction.newInteractionMap("ichor");

    public IchorCauldronBlock(BlockBehaviour.Properties props) {
        // Precipitation NONE keeps rain and snow from raising the level.
        super(Biome.Precipitation.NONE, INTERACTIONS, props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new IchorCauldronBlockEntity(pos, state);
    }

    /** The bucket fills any cauldron to the brim, a bucket takes a full one, and bottles move one level each way. */
    public static void registerInteractions() {
        // One handler serves both maps. From an empty cauldron, or from an ichor cauldron at any
        // level, a bucket always leaves level 3.
        CauldronInteraction fill = (state, level, pos, player, hand, stack) -> CauldronInteraction.emptyBucket(level, pos, player, hand, stack,
                ModBlocks.ICHOR_CAULDRON.defaultBlockState().setValue(LEVEL, 3), SoundEvents.BUCKET_EMPTY);
        CauldronInteraction.EMPTY.map().put(ModFluids.ICHOR_BUCKET, fill);
        INTERACTIONS.map().put(ModFluids.ICHOR_BUCKET, fill);
        // The predicate lets only a full cauldron (level 3) give up a bucket of ichor; at levels 1
        // and 2 this handler does not fill the bucket.
        INTERACTIONS.map().put(Items.BUCKET, (state, level, pos, player, hand, stack) -> CauldronInteraction.fillBucket(state, level, pos, player, hand,
                stack, new ItemStack(ModFluids.ICHOR_BUCKET), full -> full.getValue(LEVEL) == 3, SoundEvents.BUCKET_FILL));
        INTERACTIONS.map().put(Items.GLASS_BOTTLE, (state, level, pos, player, hand, stack) -> {
            if (!level.isClientSide()) {
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(ModItems.ICHOR_BOTTLE)));
                // lowerFillLevel drops the level by one; from level 1 it turns the block back into
                // an empty cauldron. For example, three bottles drain a full cauldron.
                LayeredCauldronBlock.lowerFillLevel(state, level, pos);
                level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        });
        INTERACTIONS.map().put(ModItems.ICHOR_BOTTLE, (state, level, pos, player, hand, stack) -> {
            // A full cauldron has no room, so the bottle is kept and TRY_WITH_EMPTY_HAND is
            // returned instead of pouring.
            if (state.getValue(LEVEL) == 3) return InteractionResult.TRY_WITH_EMPTY_HAND;
            // Raises the level by one; a level-2 cauldron plus a bottle becomes level 3.
            return pour(level, pos, player, hand, stack, state.setValue(LEVEL, state.getValue(LEVEL) + 1));
        });
        // A bottle poured into an empty cauldron places the ichor cauldron's default state, which
        // for a layered cauldron is level 1.
        CauldronInteraction.EMPTY.map().put(ModItems.ICHOR_BOTTLE, (state, level, pos, player, hand, stack) ->
                pour(level, pos, player, hand, stack, ModBlocks.ICHOR_CAULDRON.defaultBlockState()));
    }

    /**
     * filled is the full state to place, computed by the caller. On the client nothing changes,
     * but SUCCESS is still returned so that both sides agree the click was used.
     */
    private static InteractionResult pour(Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack, BlockState filled) {
        if (!level.isClientSide()) {
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.GLASS_BOTTLE)));
            level.setBlockAndUpdate(pos, filled);
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }
}
