// Stand-in for Minecraft's BlockBehaviour: a block's settings, its overridable behaviour and the state base that calls it.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) { return state; }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, net.minecraft.world.item.ItemStack tool, boolean dropExperience) {}

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        boolean hasCollision = true;
        boolean isRandomlyTicking;
        boolean replaceable;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        ResourceKey<Block> id;

        /** Everything but the id, as the other block has it. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.mapColor = block.properties.mapColor;
            copy.soundType = block.properties.soundType;
            copy.hasCollision = block.properties.hasCollision;
            copy.isRandomlyTicking = block.properties.isRandomlyTicking;
            copy.replaceable = block.properties.replaceable;
            copy.lightEmission = block.properties.lightEmission;
            return copy;
        }

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties noCollision() { hasCollision = false; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties setId(ResourceKey<Block> key) { id = key; return this; }
        /**
         * Hardness and resistance are ignored, unlike the game, which stores them as destroy time
         * and explosion resistance.
         */
        public Properties strength(float hardness, float resistance) { return this; }
        /**
         * Ignored here, while the game sets both destroy time and explosion resistance from it.
         */
        public Properties strength(float strength) { return this; }
        /**
         * Ignored here; in the game the block then breaks at once.
         */
        public Properties instabreak() { return this; }
        /**
         * Ignored here; in the game the block then no longer hides the faces of its neighbours.
         */
        public Properties noOcclusion() { return this; }
        public Properties replaceable() { replaceable = true; return this; }
        /**
         * Ignored here; in the game the block then drops nothing unless mined with the correct
         * tool.
         */
        public Properties requiresCorrectToolForDrops() { return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        private final int lightEmission;

        protected BlockStateBase(Block owner, Property<?>[] keys, Comparable<?>[] values) {
            super(owner, keys, values);
            lightEmission = owner.properties.lightEmission.applyAsInt(asState());
        }

        @Override protected StateDefinition<Block, BlockState> definition() { return owner.getStateDefinition(); }

        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isIn(tag, owner); }
        public boolean isAir() { return owner instanceof AirBlock; }
        public boolean canBeReplaced() { return isAir() || owner.properties.replaceable || owner instanceof net.minecraft.world.level.block.LiquidBlock; }
        public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) { return owner.rotate(asState(), rotation); }
        public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) { return owner.mirror(asState(), mirror); }
        public FluidState getFluidState() { return owner.getFluidState(asState()); }
        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(asState(), level, pos); }
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos).equals(net.minecraft.world.phys.shapes.Shapes.block()); }
        public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(asState(), level, pos, context); }
        public boolean isRandomlyTicking() { return owner.isRandomlyTicking(asState()); }
        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(asState(), level, pos, random); }
        public SoundType getSoundType() { return owner.properties.soundType; }
        public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties.mapColor; }
        public int getLightEmission() { return lightEmission; }
        public boolean blocksMotion() { return owner.properties.hasCollision; }
        public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { owner.onPlace(asState(), level, pos, old, moved); }
        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }
        public void spawnAfterBreak(ServerLevel level, BlockPos pos, net.minecraft.world.item.ItemStack tool, boolean dropExperience) { owner.spawnAfterBreak(asState(), level, pos, tool, dropExperience); }
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return blocksMotion() ? getShape(level, pos, CollisionContext.empty()) : Shapes.empty(); }
        /**
         * The direction is ignored and the whole collision shape must be a full cube, whereas the
         * game checks only the support shape of the asked face.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) { return getCollisionShape(level, pos).equals(Shapes.block()); }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                      BlockPos neighborPos, BlockState neighborState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighborPos, neighborState, random);
        }

        private BlockState asState() { return (BlockState) this; }
    }
}
