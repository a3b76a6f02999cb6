/*
 * Checks the mod's blocks in a host server's Sift level whose block and block-entity maps are
 * cleared before each test. It covers the registry names of constants, plant soils, bone-meal
 * spreading, berry ripening, vine faces and clipping, the portal's block entity, soulshale sounds
 * and map colours.
 */
package evvomex.thesift.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import evvomex.thesift.block.entity.SiftPortalBlockEntity;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.item.ModItems;
import evvomex.thesift.map.SiftMapColorConstruction;
import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.sound.SoulshaleSoundType;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModBlocksTest {
    private ServerLevel level;

    @BeforeEach
    void setUp() throws Exception {
        // Clearing both maps gives each test an empty level, and survivesOn and the bone-meal
        // count rely on there being no leftover blocks.
        level = SiftHost.start().getLevel(TheSiftDimension.LEVEL_KEY);
        level.blocks.clear();
        level.blockEntities.clear();
    }

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("the_sift", path); }

    /**
     * For each public static field of holder whose type fits and whose name ends with suffix, the
     * name without the suffix, lower-cased, must be its registry id; for example, SOULSHALE_ITEM
     * with suffix _ITEM must be the_sift:soulshale.
     */
    private static <T> void assertIds(Class<?> holder, Class<T> type, MappedRegistry<? super T> registry, String suffix) throws Exception {
        for (Field field : holder.getFields()) {
            // Non-static fields, other types and names without the suffix are skipped, and an
            // empty suffix matches every name.
            if (!Modifier.isStatic(field.getModifiers()) || !type.isAssignableFrom(field.getType()) || !field.getName().endsWith(suffix)) continue;
            String path = field.getName().substring(0, field.getName().length() - suffix.length()).toLowerCase(Locale.ROOT);
            assertEquals(id(path), registry.getKey(type.cast(field.get(null))), field.getName());
        }
    }

    @Test
    void everyConstantIsRegisteredUnderItsName() throws Exception {
        // ModBlocks is checked twice, once for its block fields and once for its item fields under
        // the _ITEM suffix.
        assertIds(ModBlocks.class, Block.class, BuiltInRegistries.BLOCK, "");
        assertIds(ModBlocks.class, Item.class, BuiltInRegistries.ITEM, "_ITEM");
        assertIds(ModItems.class, Item.class, BuiltInRegistries.ITEM, "");
        assertEquals(id("ash_willow_chest_boat"), BuiltInRegistries.ENTITY_TYPE.getKey(ModEntities.ASH_WILLOW_CHEST_BOAT));
        assertEquals(id("block.soulshale.hit"), BuiltInRegistries.SOUND_EVENT.getKey(ModSounds.SOULSHALE_HIT));
        assertSame(ModBlocks.SOULSHALE.asItem(), BuiltInRegistries.ITEM.getValue(id("soulshale")));
        // A chest boat created from the entity type must drop the matching chest-boat item.
        AbstractBoat boat = ModEntities.OVERGROWN_WILLOW_CHEST_BOAT.create(level);
        assertSame(ModItems.OVERGROWN_WILLOW_CHEST_BOAT, boat.getDropItem());
    }

    /**
     * Puts the soil at y 69 and asks whether the plant's default state could stand at y 70,
     * without placing the plant.
     */
    private boolean survivesOn(Block plant, Block soil) {
        BlockPos pos = new BlockPos(0, 70, 0);
        level.setBlock(pos.below(), soil.defaultBlockState(), 3);
        return plant.defaultBlockState().canSurvive(level, pos);
    }

    @Test
    void eachPlantKeepsToItsSoils() {
        assertTrue(survivesOn(ModBlocks.OVERGROWN_FRONDS, ModBlocks.SOULSHALE_GROWTH));
        assertTrue(survivesOn(ModBlocks.OVERGROWN_FRONDS, ModBlocks.ASH_WILLOW_FOLIAGE));
        assertTrue(survivesOn(ModBlocks.OVERGROWN_FRONDS, Blocks.GRASS_BLOCK));
        assertFalse(survivesOn(ModBlocks.OVERGROWN_FRONDS, ModBlocks.SOULSHALE));
        assertTrue(survivesOn(ModBlocks.GRIM_BUSH, ModBlocks.SOULSHALE));
        assertTrue(survivesOn(ModBlocks.GRIM_BUSH, ModBlocks.CORAL_GROWTH));
        assertTrue(survivesOn(ModBlocks.CORAL_BUSH, ModBlocks.SIFT_RUBBLE));
        assertFalse(survivesOn(ModBlocks.CORAL_BUSH, ModBlocks.OVERGROWN_WILLOW_FOLIAGE));
        assertTrue(survivesOn(ModBlocks.CORAL_BUSH, Blocks.DIRT));
        assertFalse(survivesOn(ModBlocks.CORAL_BUSH, Blocks.STONE));
        assertTrue(survivesOn(ModBlocks.BLUBBY_BERRIES_BUSH, ModBlocks.CORAL_SOIL));
        assertFalse(survivesOn(ModBlocks.BLUBBY_BERRIES_BUSH, ModBlocks.OVERGROWN_WILLOW_FOLIAGE));
    }

    @Test
    void boneMealSpreadsPlantsOntoTheSameGrowthOnlyAndNotWhenCovered() {
        Set<BlockPos> growth = new HashSet<>();
        // Builds a 13×13 checkerboard at y 64: where x + z is even the block is coral growth,
        // otherwise coral soil. Java's % gives -1 for negative odd sums, which still counts as
        // soil.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
            BlockPos pos = new BlockPos(x, 64, z);
            boolean coral = (x + z) % 2 == 0;
            level.setBlock(pos, (coral ? ModBlocks.CORAL_GROWTH : ModBlocks.CORAL_SOIL).defaultBlockState(), 3);
            if (coral) growth.add(pos);
        }
        // (0, 64, 0) has x + z = 0, so it is coral growth and is the block that gets bone meal.
        BlockPos soil = new BlockPos(0, 64, 0);
        BlockState state = level.getBlockState(soil);
        CoralGrowthBlock block = (CoralGrowthBlock) state.getBlock();
        assertTrue(block.isValidBonemealTarget(level, soil, state, BonemealSource.ITEM));
        // Seed 7 makes the spread repeatable. Every block at y 65 must sit on a growth square and
        // be a coral or berry bush, and more than five must appear; only the y 65 layer is
        // counted, so a two-block berry bush counts once.
        block.performBonemeal(level, RandomSource.create(7), soil, state, BonemealSource.ITEM);
        int plants = 0;
        for (var placed : level.blocks.entrySet()) {
            if (placed.getKey().getY() != 65) continue;
            plants++;
            assertTrue(growth.contains(placed.getKey().below()), "planted off the growth at " + placed.getKey());
            Block plant = placed.getValue().getBlock();
            assertTrue(plant == ModBlocks.CORAL_BUSH || plant == ModBlocks.BLUBBY_BERRIES_BUSH, plant.toString());
        }
        assertTrue(plants > 5, "plants " + plants);
        // Stone directly above the target makes it no longer a valid bone-meal target.
        level.setBlock(soil.above(), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(block.isValidBonemealTarget(level, soil, state, BonemealSource.ITEM));
    }

    @Test
    void berriesRipenOnARandomTick() {
        BlockPos pos = new BlockPos(2, 65, 2);
        level.setBlock(pos.below(), ModBlocks.CORAL_GROWTH.defaultBlockState(), 3);
        // placeAt with flag 2 (Block.UPDATE_CLIENTS) writes both halves of the double plant, and
        // the test then ticks only the upper half.
        DoublePlantBlock.placeAt(level, ModBlocks.BLUBBY_BERRIES_BUSH.defaultBlockState(), pos, 2);
        BlockState upper = level.getBlockState(pos.above());
        assertEquals(DoubleBlockHalf.UPPER, upper.getValue(DoublePlantBlock.HALF));
        assertTrue(upper.canSurvive(level, pos.above()));
        assertTrue(upper.isRandomlyTicking());
        // With seed 1 the tick ripens only the upper half: the lower half keeps GROWN false, and
        // the ripe upper half stops ticking randomly.
        upper.randomTick(level, pos.above(), RandomSource.create(1));
        BlockState ripe = level.getBlockState(pos.above());
        assertTrue(ripe.getValue(BlubbyBerriesBushBlock.GROWN));
        assertFalse(level.getBlockState(pos).getValue(BlubbyBerriesBushBlock.GROWN));
        assertFalse(ripe.isRandomlyTicking());
    }

    /**
     * Finds the vine's bottom_<face> boolean property by name and fails if the block has none.
     */
    private static BooleanProperty bottom(String face) {
        return (BooleanProperty) ModBlocks.OVERGROWN_WILLOW_VINES.getStateDefinition().getProperties().stream()
                .filter(property -> property.getName().equals("bottom_" + face)).findFirst().orElseThrow();
    }

    @Test
    void vineBottomFacesFollowTheBlockBelow() {
        // The vine has north and east faces, and the block below has only north, so bottom_north
        // turns false where the vine continues below and bottom_east turns true where it ends.
        // With air below, every face is a bottom, and a non-vine state comes back unchanged.
        BlockState vine = ModBlocks.OVERGROWN_WILLOW_VINES.defaultBlockState().setValue(VineBlock.NORTH, true).setValue(VineBlock.EAST, true);
        BlockState below = vine.setValue(VineBlock.EAST, false);
        BlockState refreshed = OvergrownWillowVinesBlock.refreshBottomFaces(vine, below);
        assertFalse(refreshed.getValue(bottom("north")));
        assertTrue(refreshed.getValue(bottom("east")));
        assertTrue(OvergrownWillowVinesBlock.refreshBottomFaces(vine, Blocks.AIR.defaultBlockState()).getValue(bottom("north")));
        BlockState stone = Blocks.STONE.defaultBlockState();
        assertSame(stone, OvergrownWillowVinesBlock.refreshBottomFaces(stone, vine));
        BlockPos pos = new BlockPos(0, 80, 0);
        level.setBlock(pos.below(), below, 3);
        // updateShape from below reaches the same refresh, so a real neighbour change sets the
        // bottom faces as well.
        BlockState updated = vine.updateShape(level, level, pos, Direction.DOWN, pos.below(), below, RandomSource.create(1));
        assertTrue(updated.getValue(bottom("east")));
    }

    @Test
    void clippedVinesStopSpreading() {
        BlockPos pos = new BlockPos(0, 90, 0);
        BlockState vine = ModBlocks.OVERGROWN_WILLOW_VINES.defaultBlockState().setValue(VineBlock.NORTH, true);
        // A clipped vine at y 90 must not grow into the air below on a random tick, while the same
        // vine unclipped, with the same seed, must grow down.
        level.setBlock(pos, vine.setValue(OvergrownWillowVinesBlock.CLIPPED, true), 3);
        level.getBlockState(pos).randomTick(level, pos, RandomSource.create(1));
        assertTrue(level.getBlockState(pos.below()).isAir());
        level.setBlock(pos, vine, 3);
        level.getBlockState(pos).randomTick(level, pos, RandomSource.create(1));
        assertSame(ModBlocks.OVERGROWN_WILLOW_VINES, level.getBlockState(pos.below()).getBlock());
    }

    @Test
    void thePortalMakesItsBlockEntityAndLetsThingsThrough() {
        BlockPos pos = new BlockPos(1, 70, 1);
        BlockState portal = ModBlocks.SIFT_PORTAL.defaultBlockState();
        // The default state has axis X and is inactive, and the axis takes only the two horizontal
        // values X and Z.
        assertEquals(Direction.Axis.X, portal.getValue(SiftPortalBlock.AXIS));
        assertFalse(portal.getValue(SiftPortalBlock.ACTIVE));
        assertEquals(java.util.List.of(Direction.Axis.X, Direction.Axis.Z), SiftPortalBlock.AXIS.getPossibleValues());
        // Setting the active portal must create a block entity of the mod's type at that position
        // that sees the active state, and the portal must not block motion.
        level.setBlock(pos, portal.setValue(SiftPortalBlock.ACTIVE, true), 3);
        SiftPortalBlockEntity entity = assertInstanceOf(SiftPortalBlockEntity.class, level.getBlockEntity(pos));
        assertSame(ModBlocks.SIFT_PORTAL_BLOCK_ENTITY, entity.getType());
        assertTrue(entity.getBlockState().getValue(SiftPortalBlock.ACTIVE));
        assertFalse(portal.blocksMotion());
    }

    @Test
    void soulshaleSoundsFallLikeSteps() {
        // The fall sound reuses the step sound, while break, place and hit each have their own.
        assertSame(SoulshaleSoundType.INSTANCE, ModBlocks.SOULSHALE.defaultBlockState().getSoundType());
        assertSame(ModSounds.SOULSHALE_STEP, SoulshaleSoundType.INSTANCE.getFallSound());
        assertSame(ModSounds.SOULSHALE_BREAK, SoulshaleSoundType.INSTANCE.getBreakSound());
        assertSame(ModSounds.SOULSHALE_PLACE, SoulshaleSoundType.INSTANCE.getPlaceSound());
        assertSame(ModSounds.SOULSHALE_HIT, SoulshaleSoundType.INSTANCE.getHitSound());
    }

    @Test
    void siftColoursTakeTheirSlotsOrStayOutOfThePalette() {
        // CORAL and SOULSHALE take palette ids 62 and 63, and byId returns CORAL for 62. SIFTSLATE
        // instead shares red's id with a different colour value and counts as extended, while byId
        // still returns red for that id.
        assertEquals(62, SiftMapColors.CORAL.id);
        assertSame(SiftMapColors.CORAL, MapColor.byId(62));
        assertEquals(63, SiftMapColors.SOULSHALE.id);
        assertEquals(MapColor.COLOR_RED.id, SiftMapColors.SIFTSLATE.id);
        assertNotEquals(MapColor.COLOR_RED.col, SiftMapColors.SIFTSLATE.col);
        assertSame(MapColor.COLOR_RED, MapColor.byId(MapColor.COLOR_RED.id));
        assertTrue(SiftMapColors.isExtended(SiftMapColors.SIFTSLATE));
        assertFalse(SiftMapColors.isExtended(SiftMapColors.CORAL));
        assertSame(SiftMapColors.SIFTSLATE, ModBlocks.COBBLED_SIFTSLATE.defaultBlockState().getMapColor(level, new BlockPos(0, 0, 0)));
        // A made colour borrows the given colour's id without displacing it from the palette, and
        // isPrivate reads false both before and after a null base throws.
        MapColor made = SiftMapColorConstruction.create(0x123456, MapColor.COLOR_PINK);
        assertEquals(MapColor.COLOR_PINK.id, made.id);
        assertSame(MapColor.COLOR_PINK, MapColor.byId(MapColor.COLOR_PINK.id));
        assertFalse(SiftMapColorConstruction.isPrivate());
        assertThrows(NullPointerException.class, () -> SiftMapColorConstruction.create(0x123456, null));
        assertFalse(SiftMapColorConstruction.isPrivate());
    }
}
