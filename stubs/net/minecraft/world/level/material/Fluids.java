// Stand-in for Minecraft's Fluids: empty, water and lava, registered under their ids.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Unlike Minecraft's, water and lava here give Items.AIR as their bucket and air as their legacy
 * block. canConvertToSource is fixed, true for water and false for lava, where Minecraft reads
 * game rules. Lava's delay of 30 is paired with the ultra-warm slope distance of 4 and drop-off of
 * 1 in every dimension, whereas Minecraft uses 10, 4 and 1 there and 30, 2 and 2 elsewhere.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override public Item getBucket() { return Items.AIR; }
        @Override public int getAmount(FluidState state) { return 0; }
        @Override public boolean isSource(FluidState state) { return false; }
        @Override public int getTickDelay(LevelReader level) { return 0; }
        @Override protected float getExplosionResistance() { return 0; }
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
        @Override protected boolean isEmpty() { return true; }
        @Override public float getHeight(FluidState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return 0; }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Flowing(true));
    public static final FlowingFluid WATER = register("water", new Plain(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Flowing(false));
    public static final FlowingFluid LAVA = register("lava", new Plain(false));

    static {
        BuiltInRegistries.FLUID.addToTag(FluidTags.WATER, Set.of(WATER, FLOWING_WATER));
        BuiltInRegistries.FLUID.addToTag(FluidTags.LAVA, Set.of(LAVA, FLOWING_LAVA));
    }

    private Fluids() {}

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.fromNamespaceAndPath("minecraft", name), fluid);
    }

    private static class Plain extends FlowingFluid {
        private final boolean water;

        Plain(boolean water) { this.water = water; }

        @Override public Fluid getFlowing() { return water ? FLOWING_WATER : FLOWING_LAVA; }
        @Override public Fluid getSource() { return water ? WATER : LAVA; }
        @Override public boolean isSame(Fluid fluid) { return fluid == getFlowing() || fluid == getSource(); }
        @Override public Item getBucket() { return Items.AIR; }
        @Override public int getAmount(FluidState state) { return 8; }
        @Override public boolean isSource(FluidState state) { return true; }
        @Override public int getTickDelay(LevelReader level) { return water ? 5 : 30; }
        @Override protected float getExplosionResistance() { return 100.0F; }
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
        @Override protected boolean canConvertToSource(ServerLevel level) { return water; }
        @Override protected int getSlopeFindDistance(LevelReader level) { return 4; }
        @Override protected int getDropOff(LevelReader level) { return 1; }
    }

    private static final class Flowing extends Plain {
        Flowing(boolean water) { super(water); }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override public int getAmount(FluidState state) { return state.getValue(LEVEL); }
        @Override public boolean isSource(FluidState state) { return false; }
    }
}
