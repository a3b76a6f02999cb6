/*
 * Defines ichor as a flowing fluid with water's spread settings. The shared base sets the source
 * and flowing forms, the bucket, the tick rate and the spread; the two nested classes differ only
 * in whether a state is a source and how much fluid it holds. isSame treats both forms as one
 * fluid, so they merge as they flow. createLegacyBlock maps each state to the ichor liquid block
 * at the matching level. Ambient effects go to IchorSoulAmbient.
 */
package evvomex.thesift.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** The Sift's ichor: it flows as water does, and souls rise from its sources. */
public abstract class IchorFluid extends FlowingFluid {
    @Override public Fluid getFlowing() { return ModFluids.FLOWING_ICHOR; }
    @Override public Fluid getSource() { return ModFluids.ICHOR; }
    @Override public Item getBucket() { return ModFluids.ICHOR_BUCKET; }
    @Override public boolean isSame(Fluid fluid) { return fluid == ModFluids.ICHOR || fluid == ModFluids.FLOWING_ICHOR; }
    /**
     * Two neighbouring sources form a new one, as water does.
     */
    @Override protected boolean canConvertToSource(ServerLevel level) { return true; }
    /**
     * Water's numbers: it seeks a downward slope up to 4 blocks away, loses one level per block,
     * and updates every 5 ticks.
     */
    @Override protected int getSlopeFindDistance(LevelReader level) { return 4; }
    @Override protected int getDropOff(LevelReader level) { return 1; }
    @Override public int getTickDelay(LevelReader level) { return 5; }
    /**
     * The same explosion resistance as water.
     */
    @Override protected float getExplosionResistance() { return 100.0F; }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        // getLegacyLevel turns the fluid's amount into the block's LEVEL value, so the placed
        // block matches the fluid state.
        return ModFluids.ICHOR_BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    protected void animateTick(Level level, BlockPos pos, FluidState state, RandomSource random) {
        IchorSoulAmbient.animate(level, pos, state, random);
    }

    public static final class Flowing extends IchorFluid {
        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // Only the flowing form carries LEVEL, and its amount is read from it; a source always
            // reports the full 8.
            builder.add(LEVEL);
        }

        @Override public int getAmount(FluidState state) { return state.getValue(LEVEL); }
        @Override public boolean isSource(FluidState state) { return false; }
    }

    public static final class Source extends IchorFluid {
        @Override public int getAmount(FluidState state) { return 8; }
        @Override public boolean isSource(FluidState state) { return true; }
    }
}
