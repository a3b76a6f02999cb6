package evvomex.thesift.fluid;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;

/**
 * Ichorlogging of blocks that can be waterlogged. Reads only a state's own values, so it works
 * while states are being constructed.
 */
public final class IchorWaterlogging {
    private IchorWaterlogging() {}

    public static boolean isIchorlogged(BlockState state) {
        return canContain(state) && state.getValue(IchorState.ICHORLOGGED);
    }

    public static boolean isIchor(Fluid fluid) {
        return fluid instanceof IchorFluid;
    }

    public static boolean canContain(BlockState state) {
        return state.hasProperty(IchorState.ICHORLOGGED);
    }

    /** Fills the state with ichor in place of water; states that cannot hold ichor come back unchanged. */
    public static BlockState fillState(BlockState state) {
        if (!canContain(state)) return state;
        BlockState filled = state.setValue(IchorState.ICHORLOGGED, true);
        return filled.hasProperty(BlockStateProperties.WATERLOGGED) ? filled.setValue(BlockStateProperties.WATERLOGGED, false) : filled;
    }

    public static BlockState setFluidlogged(BlockState state, boolean ichor) {
        if (!canContain(state)) return state;
        return ichor ? fillState(state) : state.setValue(IchorState.ICHORLOGGED, false);
    }
}
