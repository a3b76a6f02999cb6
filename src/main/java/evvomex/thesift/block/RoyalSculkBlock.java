/*
 * A sculk block whose ACTIVE property mirrors whether MonarchRitual.matchesPedestal holds at its
 * position, with a sound on each change. Placement schedules a tick, the tick runs refresh, and
 * refresh writes ACTIVE only once nearby chunks are loaded and the value differs. The static
 * onBlockChanged hook receives a position's old and new states and refreshes royal sculk near
 * changed totems, soul blocks or ichor sources.
 */
package evvomex.thesift.block;

import evvomex.thesift.entity.MonarchRitual;
import evvomex.thesift.fluid.IchorWaterlogging;
import evvomex.thesift.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SculkBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;

public final class RoyalSculkBlock extends SculkBlock
{
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public RoyalSculkBlock(BlockBehaviour.Properties props)
    {
        super(props);
        registerDefaultState(stateDefinition.any()
            .setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved)
    {
        super.onPlace(state, level, pos, old, moved);
        // Only a new placement on the server schedules the check, not a state change of the same
        // block; the one-tick delay runs it from tick rather than during placement.
        if (level instanceof ServerLevel server
            && !old.is(this))
        { server.scheduleTick(pos, this, 1); }
    }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    { refresh(level, pos); }

    /**
     * Empty and without a super call, so breaking this block spawns none of the experience the
     * inherited sculk break would.
     */
    @Override
    public void spawnAfterBreak
        (BlockState state, ServerLevel level, BlockPos pos,
         ItemStack tool, boolean dropExperience)
    {}

    public static void refresh(ServerLevel level, BlockPos pos)
    {
        // getChunkNow yields null for an unloaded chunk, so the method stops instead of loading
        // it; >> 4 floors to the chunk index, e.g. x = -1 gives -1 and x = 17 gives 1.
        LevelChunk chunk = level.getChunkSource().getChunkNow
            (pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return;

        BlockState state = chunk.getBlockState(pos);
        // A scheduled tick may arrive after the block was replaced, so anything other than royal
        // sculk is left alone.
        if (!state.is(ModBlocks.ROYAL_SCULK))
        { return; }

        // Wait until the surrounding chunks are loaded before checking the pedestal.
        for (int dx = -1; dx <= 1; dx++)
        { for (int dz = -1; dz <= 1; dz++)
        {
            // Offsets are single blocks, so this checks the chunks holding the eight adjacent
            // columns: x = 16 also checks chunk 0, while x = 8 stays in chunk 0 only. A missing
            // chunk retries after 20 ticks.
            int cx = (pos.getX() + dx) >> 4;
            int cz = (pos.getZ() + dz) >> 4;
            if (level.getChunkSource()
                .getChunkNow(cx, cz) == null)
            {
                level.scheduleTick(pos, state.getBlock(), 20);
                return;
            }
        } }

        boolean active = MonarchRitual.matchesPedestal(level, pos);
        if (state.getValue(ACTIVE) == active) return;

        // UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
        level.setBlock
            (pos, state.setValue(ACTIVE, active), Block.UPDATE_CLIENTS);
        playTransition(level, pos, active);
    }

    private static void playTransition(ServerLevel level, BlockPos pos, boolean active)
    {
        // A null player lets every nearby player hear it; pitch ranges from 0.6 up to but not
        // including 1.0.
        level.playSound(null, pos,
            active ? ModSounds.ROYAL_SCULK_ACTIVATE
                   : ModSounds.ROYAL_SCULK_DEACTIVATE,
            SoundSource.BLOCKS,
            2.0f,
            0.6f + level.getRandom().nextFloat() * 0.4f);
    }

    private static boolean ichorSource(BlockState state)
    {
        FluidState fluid = state.getFluidState();

        // Flowing ichor does not count; only a source block does.
        return IchorWaterlogging.isIchor(fluid.getType())
            && fluid.isSource();
    }

    public static void onBlockChanged
        (ServerLevel level, BlockPos pos, BlockState old, BlockState now)
    {
        if (!level.getServer().isSameThread()) return;

        boolean oldIchor = ichorSource(old);
        boolean newIchor = ichorSource(now);
        // Changes that keep the same block and ichor status, such as a property-only ACTIVE flip,
        // stop here.
        if (old.getBlock() == now.getBlock()
            && oldIchor == newIchor) return;

        boolean royal = old.is(ModBlocks.ROYAL_SCULK)
            || now.is(ModBlocks.ROYAL_SCULK);
        boolean totem = old.is(ModBlocks.SOULSHALE_TOTEM)
            || now.is(ModBlocks.SOULSHALE_TOTEM);
        boolean altar = old.is(ModBlocks.SOUL_BLOCK)
            || now.is(ModBlocks.SOUL_BLOCK);
        if (!royal && !totem && !altar && oldIchor == newIchor) return;

        // An active block being replaced gets its deactivation sound here, because refresh returns
        // early once the position no longer holds royal sculk.
        if (old.is(ModBlocks.ROYAL_SCULK)
            && !now.is(ModBlocks.ROYAL_SCULK)
            && old.getValue(ACTIVE))
        { playTransition(level, pos, false); }

        if (now.is(ModBlocks.ROYAL_SCULK))
        { refresh(level, pos); }
        if (totem)
        { refresh(level, pos.above()); }
        if (altar
            || oldIchor != newIchor)
        {
            // Pedestal candidates sit two blocks up: a soul block at (0, 64, 0) refreshes the nine
            // positions from (-1, 66, -1) to (1, 66, 1).
            for (int dx = -1; dx <= 1; dx++)
            { for (int dz = -1; dz <= 1; dz++)
            {
                refresh
                    (level, pos.offset(dx, 2, dz));
            } }
        }
    }
}
