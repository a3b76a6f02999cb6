/*
 * Checks the ichor fluid in the sift dimension's level: its block and fluid states, ichor-logging
 * of waterloggable blocks, and cauldron and bottle handling. It also covers trail particles, how
 * arrows and fishing hooks behave in ichor, and when soul particles appear. Server tests take the
 * sift level from SiftHost with blocks and entities cleared and a player that is never added to
 * it. Soul tests build ClientLevels and set clockTime directly. use() runs one block interaction
 * at POS with the player's main hand, so the cauldron test chains interactions and reads back the
 * block state and held item after each.
 */
package evvomex.thesift.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.entity.IchorCauldronBlockEntity;
import evvomex.thesift.item.ModItems;
import evvomex.thesift.particle.ModParticles;
import evvomex.thesift.world.SiftTides;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IchorFluidTest {
    /**
     * Lies in chunk (0, 0), since 4 >> 4 = 0, which is why marking that chunk unloaded in the
     * arrow test affects it.
     */
    private static final BlockPos POS = new BlockPos(4, 40, 4);
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.getLevel(TheSiftDimension.LEVEL_KEY);
        level.blocks.clear();
        level.entities.clear();
        player = new ServerPlayer(level);
    }

    @Test
    void ichorBlocksHoldTheIchorFluid() {
        level.setBlock(POS, ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        FluidState fluid = level.getFluidState(POS);
        // A placed ichor block reports the shared IchorState.source instance.
        assertSame(IchorState.source, fluid);
        assertSame(ModFluids.ICHOR, fluid.getType());
        assertTrue(fluid.isSource());
        assertTrue(IchorWaterlogging.isIchor(fluid.getType()));
        assertEquals(12, ModFluids.ICHOR_BLOCK.defaultBlockState().getLightEmission());
        // LEVEL 3 maps to a flowing state with amount 5 (8 − 3), and converting back gives the
        // same LEVEL 3 block.
        FluidState flowing = ModFluids.ICHOR_BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, 3).getFluidState();
        assertSame(ModFluids.FLOWING_ICHOR, flowing.getType());
        assertEquals(5, flowing.getAmount());
        assertEquals(ModFluids.ICHOR_BLOCK.defaultBlockState().setValue(LiquidBlock.LEVEL, 3), flowing.createLegacyBlock());
        assertSame(ModFluids.ICHOR_BUCKET, fluid.getType().getBucket());
        // Ichor carries the water fluid tag, so code that checks for water also matches it.
        assertTrue(fluid.is(net.minecraft.tags.FluidTags.WATER));
    }

    @Test
    void waterloggableBlocksCanHoldIchorInstead() {
        BlockState fence = ModBlocks.OVERGROWN_WILLOW_FENCE.defaultBlockState();
        assertTrue(IchorWaterlogging.canContain(fence));
        assertFalse(IchorWaterlogging.isIchorlogged(fence));
        assertTrue(fence.getFluidState().isEmpty());
        // Filling a waterlogged fence swaps water for ichor: WATERLOGGED is cleared and the state
        // holds ichor source.
        BlockState filled = IchorWaterlogging.fillState(fence.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED, true));
        assertTrue(IchorWaterlogging.isIchorlogged(filled));
        assertFalse(filled.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED));
        assertSame(IchorState.source, filled.getFluidState());
        assertEquals(12, filled.getLightEmission());
        // Removing the ichor gives back the exact default fence state, not just an equal one.
        assertSame(fence, IchorWaterlogging.setFluidlogged(filled, false));
        BlockState stone = Blocks.STONE.defaultBlockState();
        // A block that cannot hold fluid comes back from fillState unchanged.
        assertSame(stone, IchorWaterlogging.fillState(stone));
        assertFalse(IchorWaterlogging.canContain(stone));
    }

    private InteractionResult use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The click lands on the top face at the block's center.
        return level.getBlockState(POS).useItemOn(stack, level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
    }

    @Test
    void cauldronsFillAndEmptyWithIchorLikeWater() {
        // Full cycle: bucket fills to level 3 with a block entity; a bottle draws to 2; a bucket
        // is refused below full; a bottle tops up to 3; a further bottle is refused when full; a
        // bucket empties to a plain cauldron; and a bottle into that plain cauldron gives level 1.
        level.setBlock(POS, Blocks.CAULDRON.defaultBlockState(), 3);
        assertEquals(InteractionResult.SUCCESS, use(new ItemStack(ModFluids.ICHOR_BUCKET)));
        assertEquals(ModBlocks.ICHOR_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), level.getBlockState(POS));
        assertSame(Items.BUCKET, player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
        assertInstanceOf(IchorCauldronBlockEntity.class, level.getBlockEntity(POS));
        assertEquals(InteractionResult.SUCCESS, use(new ItemStack(Items.GLASS_BOTTLE)));
        assertSame(ModItems.ICHOR_BOTTLE, player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
        assertEquals(2, level.getBlockState(POS).getValue(LayeredCauldronBlock.LEVEL));
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, use(new ItemStack(Items.BUCKET)));
        assertEquals(InteractionResult.SUCCESS, use(new ItemStack(ModItems.ICHOR_BOTTLE)));
        assertSame(Items.GLASS_BOTTLE, player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
        assertEquals(InteractionResult.TRY_WITH_EMPTY_HAND, use(new ItemStack(ModItems.ICHOR_BOTTLE)));
        assertEquals(InteractionResult.SUCCESS, use(new ItemStack(Items.BUCKET)));
        assertSame(ModFluids.ICHOR_BUCKET, player.getItemInHand(InteractionHand.MAIN_HAND).getItem());
        assertSame(Blocks.CAULDRON.defaultBlockState(), level.getBlockState(POS));
        assertEquals(InteractionResult.SUCCESS, use(new ItemStack(ModItems.ICHOR_BOTTLE)));
        assertEquals(1, level.getBlockState(POS).getValue(LayeredCauldronBlock.LEVEL));
    }

    @Test
    void projectileTrailsPickTheirFluidsParticle() {
        // Ichor gets its own bubble, water and lava keep the vanilla particles, and an empty fluid
        // yields null.
        assertSame(ModParticles.ICHOR_BUBBLE, ProjectileFluidEffects.trailParticle(IchorState.source));
        assertSame(ParticleTypes.BUBBLE, ProjectileFluidEffects.trailParticle(Fluids.WATER.defaultFluidState()));
        assertSame(ParticleTypes.LAVA, ProjectileFluidEffects.trailParticle(Fluids.LAVA.defaultFluidState()));
        assertNull(ProjectileFluidEffects.trailParticle(Fluids.EMPTY.defaultFluidState()));
    }

    @Test
    void arrowsInIchorCountAsInWater() {
        // AbstractArrow is abstract, so an anonymous subclass is registered through a throwaway
        // entity type of 0.5 × 0.5.
        EntityType<AbstractArrow> type = EntityType.Builder.<AbstractArrow>of((t, l) -> new AbstractArrow(t, l) {}, MobCategory.MISC).sized(0.5F, 0.5F).build(null);
        AbstractArrow arrow = type.create(level);
        // The arrow sits 0.2 into POS and is never added to the level; each isInWater call is made
        // against the level as it stands at that moment.
        arrow.setPos(POS.getX() + 0.5, POS.getY() + 0.2, POS.getZ() + 0.5);
        assertFalse(arrow.isInWater());
        level.setBlock(POS, ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        assertTrue(arrow.isInWater());
        assertTrue(ProjectileFluidEffects.isTouchingIchor(arrow));
        // With chunk (0, 0) marked unloaded, the ichor at POS no longer counts.
        level.unloadedChunks.add(new net.minecraft.world.level.ChunkPos(0, 0));
        assertFalse(arrow.isInWater());
        level.unloadedChunks.clear();
        // At 0.95 into the block the arrow no longer counts as in the fluid.
        arrow.setPos(POS.getX() + 0.5, POS.getY() + 0.95, POS.getZ() + 0.5);
        assertFalse(arrow.isInWater());
    }

    @Test
    void soulsRiseFromOpenIchorOnlyAtSoulNight() {
        ClientLevel client = new ClientLevel(TheSiftDimension.LEVEL_KEY, server.registryAccess());
        client.setBlock(POS, ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        // Fixed seed 3 and 400 animate ticks per phase make the particle checks repeatable.
        RandomSource random = RandomSource.create(3);
        // Early in the thrive tide only surface souls appear, never rising ones.
        client.clockTime = SiftTides.THRIVE_START + 100;
        for (int i = 0; i < 400; i++) client.getFluidState(POS).animateTick(client, POS, random);
        assertTrue(client.particles.stream().anyMatch(p -> p.options() == ModParticles.ICHOR_SOUL_SURFACE));
        assertFalse(client.particles.stream().anyMatch(p -> p.options() == ModParticles.ICHOR_SOUL_RISING));
        // In the endure tide rising souls appear, and this time counts as soul night.
        client.clockTime = SiftTides.ENDURE_START + 100;
        for (int i = 0; i < 400; i++) client.getFluidState(POS).animateTick(client, POS, random);
        assertTrue(client.particles.stream().anyMatch(p -> p.options() == ModParticles.ICHOR_SOUL_RISING));
        assertTrue(IchorSoulAmbient.isSoulNight(client));
        // Covering the ichor with stone stops all soul particles, even at soul night.
        client.setBlock(POS.above(), Blocks.STONE.defaultBlockState(), 3);
        client.particles.clear();
        for (int i = 0; i < 400; i++) client.getFluidState(POS).animateTick(client, POS, random);
        assertTrue(client.particles.isEmpty());
    }

    @Test
    void soulNightFollowsEachDimensionsClock() {
        ClientLevel overworld = new ClientLevel(Level.OVERWORLD, server.registryAccess());
        // In the overworld soul night starts at clock 13000; 12999 and negative times do not
        // count.
        overworld.clockTime = 13000;
        assertTrue(IchorSoulAmbient.isSoulNight(overworld));
        overworld.clockTime = 12999;
        assertFalse(IchorSoulAmbient.isSoulNight(overworld));
        overworld.clockTime = -1000;
        assertFalse(IchorSoulAmbient.isSoulNight(overworld));
        // The nether counts as soul night without any clock being set.
        assertTrue(IchorSoulAmbient.isSoulNight(new ClientLevel(Level.NETHER, server.registryAccess())));
        ClientLevel sift = new ClientLevel(TheSiftDimension.LEVEL_KEY, server.registryAccess());
        sift.clockTime = SiftTides.FLOW_START + 10;
        // Early in the flow tide the sift dimension is not at soul night.
        assertFalse(IchorSoulAmbient.isSoulNight(sift));
    }

    @Test
    void hooksSinkInIchorAndCatchNothing() {
        level.setBlock(POS, ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        FishingHook hook = new FishingHook(player, level);
        hook.setPos(POS.getX() + 0.5, POS.getY() + 0.5, POS.getZ() + 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
        // After five ticks in ichor the hook has sunk below its start, sinks no faster than 0.035
        // per tick, has no bite, and reels in nothing (retrieve returns 0).
        for (int i = 0; i < 5; i++) hook.tick();
        assertFalse(hook.isBiting());
        assertTrue(hook.getY() < POS.getY() + 0.5);
        assertTrue(hook.getDeltaMovement().y >= -0.035);
        assertEquals(0, hook.retrieve(new ItemStack(Items.FISHING_ROD)));
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        // The same hook in open air reports a bite after one tick and retrieve returns 1, the
        // contrast that shows ichor blocks the catch.
        FishingHook dry = new FishingHook(player, level);
        dry.setPos(POS.getX() + 0.5, POS.getY() + 0.5, POS.getZ() + 0.5);
        dry.tick();
        assertTrue(dry.isBiting());
        assertEquals(1, dry.retrieve(new ItemStack(Items.FISHING_ROD)));
    }
}
