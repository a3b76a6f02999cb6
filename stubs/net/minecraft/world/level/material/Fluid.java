// Stand-in for Minecraft's Fluid: its states and the values the game asks of them.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * getHeight has a body here, the rule Minecraft keeps in FlowingFluid, whereas Minecraft's Fluid
 * leaves it abstract.
 */
public abstract class Fluid {
    private final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        stateDefinition = builder.create(Fluid::defaultFluidState, FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}
    protected final void registerDefaultState(FluidState state) { defaultFluidState = state; }
    public final FluidState defaultFluidState() { return defaultFluidState; }
    public StateDefinition<Fluid, FluidState> getStateDefinition() { return stateDefinition; }

    public abstract Item getBucket();
    public abstract int getAmount(FluidState state);
    public abstract boolean isSource(FluidState state);
    public abstract int getTickDelay(LevelReader level);
    protected abstract float getExplosionResistance();
    protected abstract BlockState createLegacyBlock(FluidState state);
    protected void animateTick(Level level, BlockPos pos, FluidState state, RandomSource random) {}
    public boolean isSame(Fluid fluid) { return fluid == this; }
    protected boolean isEmpty() { return false; }

    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) {
        return isSame(level.getBlockState(pos.above()).getFluidState().getType()) ? 1.0F : getAmount(state) / 9.0F;
    }
}
