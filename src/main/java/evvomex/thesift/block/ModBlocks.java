/*
 * Declares The Sift's blocks as static fields, so loading the class does the registering and the
 * order of the fields is the order of registration. Many blocks go through block(), which also
 * makes a plain BlockItem under the same id. Blocks that need a special item, an item kept in a
 * field, or no item at all use register() and, where wanted, call item() themselves. Helper
 * methods give each family its map colour, strength and sound. The two block entity types are
 * registered right after their blocks, and register() adds the willow signs and shelves to the
 * game's shared sign, hanging sign and shelf block entity types.
 */
package evvomex.thesift.block;

import java.util.function.BiFunction;
import java.util.function.Function;

import evvomex.thesift.block.entity.IchorCauldronBlockEntity;
import evvomex.thesift.block.entity.SiftPortalBlockEntity;
import evvomex.thesift.sound.SoulshaleSoundType;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;

/** The Sift's blocks and their items; each item takes its block's id. */
public final class ModBlocks {
    /**
     * A block set type carries the behaviour and sounds of doors, trapdoors, pressure plates and
     * buttons. Both are registered by name before any block below uses them.
     */
    public static final BlockSetType OVERGROWN_WILLOW_SET = BlockSetType.register(new BlockSetType("the_sift:overgrown_willow"));
    public static final BlockSetType ASH_WILLOW_SET = BlockSetType.register(new BlockSetType("the_sift:ash_willow"));
    /**
     * Each wood type links a sign and fence gate name to its block set; the signs and fence gates
     * below take these.
     */
    public static final WoodType OVERGROWN_WILLOW_WOOD_TYPE = WoodType.register(new WoodType("the_sift:overgrown_willow", OVERGROWN_WILLOW_SET));
    public static final WoodType ASH_WILLOW_WOOD_TYPE = WoodType.register(new WoodType("the_sift:ash_willow", ASH_WILLOW_SET));

    /**
     * stone() gives hardness 1.5 and blast resistance 6, and the block drops only when mined with
     * the correct tool.
     */
    public static final Block SIFTSLATE = block("siftslate", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.STONE));
    public static final Block SIFTSLATE_GROWTH = block("siftslate_growth", Block::new, stone(SiftMapColors.OVERGROWN, SoundType.STONE));
    public static final Block COBBLED_SIFTSLATE = block("cobbled_siftslate", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.STONE));
    public static final Block SIFT_RUBBLE = block("sift_rubble", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.GRAVEL));
    /**
     * The soulshale family uses its own sound type instead of a stock one, while the siftslate
     * family uses stone sounds.
     */
    public static final Block SOULSHALE = block("soulshale", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SOULSHALE_GROWTH = block("soulshale_growth", Block::new, stone(SiftMapColors.SOULSHALE_GROWTH, SoulshaleSoundType.INSTANCE));
    public static final Block POLISHED_SOULSHALE = block("polished_soulshale", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SOULSHALE_COAL_ORE = block("soulshale_coal_ore", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SOULSHALE_DIAMOND_ORE = block("soulshale_diamond_ore", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SOULSHALE_EMERALD_ORE = block("soulshale_emerald_ore", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SOULSHALE_CHAROITE_ORE = block("soulshale_charoite_ore", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SOULSHALE_SIFTITE_ORE = block("soulshale_siftite_ore", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SIFTSLATE_COAL_ORE = block("siftslate_coal_ore", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.STONE));
    public static final Block SIFTSLATE_DIAMOND_ORE = block("siftslate_diamond_ore", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.STONE));
    public static final Block SIFTSLATE_EMERALD_ORE = block("siftslate_emerald_ore", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.STONE));
    public static final Block SIFTSLATE_CHAROITE_ORE = block("siftslate_charoite_ore", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.STONE));
    public static final Block SIFTSLATE_SIFTITE_ORE = block("siftslate_siftite_ore", Block::new, stone(SiftMapColors.SIFTSLATE, SoundType.STONE));
    /**
     * Stairs copy the base block's state, so SOULSHALE must be declared above this field. Static
     * fields initialise from top to bottom, so a later base field would still be null here.
     */
    public static final Block SOULSHALE_STAIRS = block("soulshale_stairs",
            props -> new StairBlock(SOULSHALE.defaultBlockState(), props), stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Block SOULSHALE_SLAB = block("soulshale_slab", SlabBlock::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    /**
     * The hanging roots are plain Blocks with plant properties: no collision and instant breaking.
     */
    public static final Block SIFTSLATE_HANGING_ROOTS = block("siftslate_hanging_roots", Block::new, plant(SiftMapColors.SIFTSLATE));
    public static final Block OVERGROWN_HANGING_ROOTS = block("overgrown_hanging_roots", Block::new, plant(SiftMapColors.OVERGROWN));
    /**
     * Gives off light level 10 in every state, with glass sounds.
     */
    public static final Block SOUL_BLOCK = block("soul_block", Block::new, BlockBehaviour.Properties.of()
            .mapColor(SiftMapColors.SOUL).strength(1.0F).lightLevel(state -> 10).sound(SoundType.GLASS));
    public static final Block SOULSHALE_TOTEM = block("soulshale_totem", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    /**
     * Copies all of the game's sculk block properties instead of using a helper.
     */
    public static final Block ROYAL_SCULK = block("royal_sculk", RoyalSculkBlock::new, BlockBehaviour.Properties.ofFullCopy(Blocks.SCULK));
    /**
     * Uses register() plus item() only so that the BlockItem is kept in CHISELED_SOULSHALE_ITEM;
     * the item is the same one block() would make.
     */
    public static final Block CHISELED_SOULSHALE = register("chiseled_soulshale", Block::new, stone(SiftMapColors.SOULSHALE, SoulshaleSoundType.INSTANCE));
    public static final Item CHISELED_SOULSHALE_ITEM = item(CHISELED_SOULSHALE, BlockItem::new);
    public static final Block CORAL_SOIL = block("coral_soil", Block::new, soil(SiftMapColors.CORAL_SOIL));
    /**
     * The two coral growths share soil properties and map colour and differ only in the boolean
     * given to CoralGrowthBlock.
     */
    public static final Block CORAL_GROWTH = block("coral_growth", props -> new CoralGrowthBlock(false, props), soil(SiftMapColors.CORAL_GROWTH));
    public static final Block BRIGHT_CORAL_GROWTH = block("bright_coral_growth", props -> new CoralGrowthBlock(true, props), soil(SiftMapColors.CORAL_GROWTH));
    public static final Block HEALTHY_SCULK = block("healthy_sculk", Block::new, sculk(SiftMapColors.HEALTHY_SCULK));
    public static final Block HEALTHY_SCULK_CARTILAGE = block("healthy_sculk_cartilage", Block::new, sculk(SiftMapColors.CARTILAGE));
    public static final Block HEALTHY_SCULK_PORES = block("healthy_sculk_pores", Block::new, sculk(SiftMapColors.PORES));
    public static final Block DRY_HEALTHY_SCULK = block("dry_healthy_sculk", Block::new, sculk(SiftMapColors.DRY_SCULK));
    public static final Block DRY_HEALTHY_SCULK_GROWTH = block("dry_healthy_sculk_growth", Block::new, sculk(SiftMapColors.DRY_SCULK));
    public static final Block OVERGROWN_WILLOW_FOLIAGE = block("overgrown_willow_foliage", Block::new, foliage(SiftMapColors.WILLOW_FOLIAGE));
    public static final Block ASH_WILLOW_FOLIAGE = block("ash_willow_foliage", Block::new, foliage(SiftMapColors.ASH_FOLIAGE));
    /**
     * A layered block like snow: replaceable, very weak (0.1) and randomly ticking; the full block
     * next to it has strength 0.2.
     */
    public static final Block ICHOR_SNOW = block("ichor_snow", SnowLayerBlock::new, BlockBehaviour.Properties.of()
            .mapColor(SiftMapColors.ICHOR_SNOW).replaceable().strength(0.1F).randomTicks().sound(SoundType.SNOW));
    public static final Block ICHOR_SNOW_BLOCK = block("ichor_snow_block", Block::new, BlockBehaviour.Properties.of()
            .mapColor(SiftMapColors.ICHOR_SNOW).strength(0.2F).sound(SoundType.SNOW));
    /**
     * Both vine blocks tick randomly and can be replaced by placing a block into them.
     */
    public static final Block OVERGROWN_WILLOW_VINES = block("overgrown_willow_vines", OvergrownWillowVinesBlock::new,
            plant(SiftMapColors.WILLOW_VINES).replaceable().randomTicks().sound(SoundType.VINE));
    public static final Block ASH_WILLOW_VINES = block("ash_willow_vines", OvergrownWillowVinesBlock::new,
            plant(SiftMapColors.WILLOW_VINES).replaceable().randomTicks().sound(SoundType.VINE));
    /**
     * Shares the vines class, but unlike the two vines above it does not tick randomly.
     */
    public static final Block ASH_WILLOW_VINES_PLANT = block("ash_willow_vines_plant", OvergrownWillowVinesBlock::new,
            plant(SiftMapColors.WILLOW_VINES).replaceable().sound(SoundType.VINE));
    /**
     * Uses register(), so this class makes no item for the bush. It ticks randomly so that its
     * halves can ripen.
     */
    public static final Block BLUBBY_BERRIES_BUSH = register("blubby_berries_bush", BlubbyBerriesBushBlock::new,
            plant(SiftMapColors.CORAL).randomTicks().sound(SoundType.SWEET_BERRY_BUSH));
    /**
     * Fronds, sprouts, the grim bush and the coral bushes are marked replaceable, so placing a
     * block into them overwrites them; chard, stalks and blooms are not.
     */
    public static final Block OVERGROWN_FRONDS = block("overgrown_fronds", SiftPlantBlock::new, plant(SiftMapColors.OVERGROWN_PLANTS).replaceable());
    public static final Block OVERGROWN_CHARD = block("overgrown_chard", SiftPlantBlock::new, plant(SiftMapColors.OVERGROWN_PLANTS));
    public static final Block OVERGROWN_STALKS = block("overgrown_stalks", SiftPlantBlock::new, plant(SiftMapColors.OVERGROWN_PLANTS));
    public static final Block SIFTSLATE_STALKS = block("siftslate_stalks", SiftPlantBlock::new, plant(SiftMapColors.SIFTSLATE));
    public static final Block HEALTHY_SCULK_SPROUTS = block("healthy_sculk_sprouts", SiftPlantBlock::new, plant(SiftMapColors.HEALTHY_SCULK).replaceable());
    public static final Block DRY_HEALTHY_SCULK_SPROUTS = block("dry_healthy_sculk_sprouts", SiftPlantBlock::new, plant(SiftMapColors.DRY_SCULK).replaceable());
    public static final Block HEALTHY_SCULK_CARTILAGE_SPROUT = block("healthy_sculk_cartilage_sprout", SiftPlantBlock::new, plant(SiftMapColors.CARTILAGE));
    public static final Block GRIM_BUSH = block("grim_bush", GrimBushBlock::new, plant(SiftMapColors.DARK_SCULK).replaceable());
    /**
     * Typed as CoralBushBlock because BlubbyBerriesBushBlock calls CORAL_BUSH.mayPlaceOn; the
     * generic helper returns the factory's own type, so no cast is needed.
     */
    public static final CoralBushBlock CORAL_BUSH = block("coral_bush", CoralBushBlock::new, plant(SiftMapColors.CORAL).replaceable());
    public static final CoralBushBlock BRIGHT_CORAL_BUSH = block("bright_coral_bush", CoralBushBlock::new, plant(SiftMapColors.CORAL).replaceable());
    public static final Block BLUE_SAUCER_BLOOM = block("blue_saucer_bloom", SiftPlantBlock::new, plant(SiftMapColors.WILLOW_FOLIAGE));
    public static final Block GREEN_SAUCER_BLOOM = block("green_saucer_bloom", SiftPlantBlock::new, plant(SiftMapColors.GREEN_BLOOM));
    public static final Block SUNBURST_PLANT = block("sunburst_plant", SiftPlantBlock::new, plant(SiftMapColors.PORES));
    public static final Block WHISPERBLOOM = block("whisperbloom", SiftPlantBlock::new, plant(SiftMapColors.WHISPERBLOOM));
    /**
     * Uses register(), so no item is made for it here. noOcclusion keeps the cauldron from hiding
     * the faces of the blocks next to it.
     */
    public static final Block ICHOR_CAULDRON = register("ichor_cauldron", IchorCauldronBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F).noOcclusion());
    /**
     * The block entity type lists ICHOR_CAULDRON as its only valid block, so this field must come
     * after that block's field.
     */
    public static final BlockEntityType<IchorCauldronBlockEntity> ICHOR_CAULDRON_BLOCK_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, id("ichor_cauldron"),
            FabricBlockEntityTypeBuilder.create(IchorCauldronBlockEntity::new, ICHOR_CAULDRON).build());
    public static final Block SCULKFLOWER = register("sculkflower", SculkflowerBlock::new, plant(SiftMapColors.HEALTHY_SCULK));
    /**
     * Hardness -1 means it cannot be mined, and resistance 3,600,000 keeps explosions from
     * breaking it. No collision lets entities pass into it, and it gives off light level 11. Like
     * the cauldron, it gets no item here.
     */
    public static final Block SIFT_PORTAL = register("sift_portal", SiftPortalBlock::new, BlockBehaviour.Properties.of()
            .mapColor(SiftMapColors.SOUL).noCollision().strength(-1.0F, 3_600_000.0F).lightLevel(state -> 11).sound(SoundType.GLASS));
    /**
     * Bound to SIFT_PORTAL only and declared after it for the same reason as the cauldron's type.
     */
    public static final BlockEntityType<SiftPortalBlockEntity> SIFT_PORTAL_BLOCK_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, id("sift_portal"),
            FabricBlockEntityTypeBuilder.create(SiftPortalBlockEntity::new, SIFT_PORTAL).build());

    /**
     * The willow sets use register() plus item() so that each item is a named field. The planks
     * come first because the stairs below read their default state.
     */
    public static final Block OVERGROWN_WILLOW_PLANKS = register("overgrown_willow_planks", Block::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item OVERGROWN_WILLOW_PLANKS_ITEM = item(OVERGROWN_WILLOW_PLANKS, BlockItem::new);
    /**
     * RotatedPillarBlock keeps an axis, so the logs and wood turn to match the face they are
     * placed against.
     */
    public static final Block OVERGROWN_WILLOW_LOG = register("overgrown_willow_log", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_BARK));
    public static final Item OVERGROWN_WILLOW_LOG_ITEM = item(OVERGROWN_WILLOW_LOG, BlockItem::new);
    public static final Block OVERGROWN_WILLOW_WOOD = register("overgrown_willow_wood", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_BARK));
    public static final Item OVERGROWN_WILLOW_WOOD_ITEM = item(OVERGROWN_WILLOW_WOOD, BlockItem::new);
    /**
     * The stripped log and wood use the log-end colour instead of the bark colour.
     */
    public static final Block STRIPPED_OVERGROWN_WILLOW_LOG = register("stripped_overgrown_willow_log", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_LOG_END));
    public static final Item STRIPPED_OVERGROWN_WILLOW_LOG_ITEM = item(STRIPPED_OVERGROWN_WILLOW_LOG, BlockItem::new);
    public static final Block STRIPPED_OVERGROWN_WILLOW_WOOD = register("stripped_overgrown_willow_wood", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_LOG_END));
    public static final Item STRIPPED_OVERGROWN_WILLOW_WOOD_ITEM = item(STRIPPED_OVERGROWN_WILLOW_WOOD, BlockItem::new);
    public static final Block OVERGROWN_WILLOW_STAIRS = register("overgrown_willow_stairs",
            props -> new StairBlock(OVERGROWN_WILLOW_PLANKS.defaultBlockState(), props), wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item OVERGROWN_WILLOW_STAIRS_ITEM = item(OVERGROWN_WILLOW_STAIRS, BlockItem::new);
    public static final Block OVERGROWN_WILLOW_SLAB = register("overgrown_willow_slab", SlabBlock::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item OVERGROWN_WILLOW_SLAB_ITEM = item(OVERGROWN_WILLOW_SLAB, BlockItem::new);
    public static final Block OVERGROWN_WILLOW_FENCE = register("overgrown_willow_fence", FenceBlock::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item OVERGROWN_WILLOW_FENCE_ITEM = item(OVERGROWN_WILLOW_FENCE, BlockItem::new);
    public static final Block OVERGROWN_WILLOW_FENCE_GATE = register("overgrown_willow_fence_gate",
            props -> new FenceGateBlock(OVERGROWN_WILLOW_WOOD_TYPE, props), wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item OVERGROWN_WILLOW_FENCE_GATE_ITEM = item(OVERGROWN_WILLOW_FENCE_GATE, BlockItem::new);
    /**
     * Doors and trapdoors are not full cubes, so noOcclusion keeps them from hiding neighbouring
     * faces. DoubleHighBlockItem places both halves of the door.
     */
    public static final Block OVERGROWN_WILLOW_DOOR = register("overgrown_willow_door",
            props -> new DoorBlock(OVERGROWN_WILLOW_SET, props), wood(SiftMapColors.WILLOW_PLANKS).noOcclusion());
    public static final Item OVERGROWN_WILLOW_DOOR_ITEM = item(OVERGROWN_WILLOW_DOOR, DoubleHighBlockItem::new);
    public static final Block OVERGROWN_WILLOW_TRAPDOOR = register("overgrown_willow_trapdoor",
            props -> new TrapDoorBlock(OVERGROWN_WILLOW_SET, props), wood(SiftMapColors.WILLOW_PLANKS).noOcclusion());
    public static final Item OVERGROWN_WILLOW_TRAPDOOR_ITEM = item(OVERGROWN_WILLOW_TRAPDOOR, BlockItem::new);
    /**
     * Pressure plates and buttons have no collision, so entities are not blocked by them.
     */
    public static final Block OVERGROWN_WILLOW_PRESSURE_PLATE = register("overgrown_willow_pressure_plate",
            props -> new PressurePlateBlock(OVERGROWN_WILLOW_SET, props), wood(SiftMapColors.WILLOW_PLANKS).noCollision());
    public static final Item OVERGROWN_WILLOW_PRESSURE_PLATE_ITEM = item(OVERGROWN_WILLOW_PRESSURE_PLATE, BlockItem::new);
    /**
     * 30 is how many ticks a pressed button stays powered.
     */
    public static final Block OVERGROWN_WILLOW_BUTTON = register("overgrown_willow_button",
            props -> new ButtonBlock(OVERGROWN_WILLOW_SET, 30, props), wood(SiftMapColors.WILLOW_PLANKS).noCollision());
    public static final Item OVERGROWN_WILLOW_BUTTON_ITEM = item(OVERGROWN_WILLOW_BUTTON, BlockItem::new);
    /**
     * Made a valid shelf block in register(); without that, the game's shelf block entity type
     * would not list it.
     */
    public static final Block OVERGROWN_WILLOW_SHELF = register("overgrown_willow_shelf", ShelfBlock::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item OVERGROWN_WILLOW_SHELF_ITEM = item(OVERGROWN_WILLOW_SHELF, BlockItem::new);
    /**
     * The sapling ticks randomly so that it can try to grow. The grower named by tree() passes all
     * three of its feature options as empty.
     */
    public static final Block OVERGROWN_WILLOW_SAPLING = register("overgrown_willow_sapling",
            props -> new SaplingBlock(tree("the_sift:overgrown_willow"), props), plant(SiftMapColors.OVERGROWN_PLANTS).randomTicks());
    public static final Item OVERGROWN_WILLOW_SAPLING_ITEM = item(OVERGROWN_WILLOW_SAPLING, BlockItem::new);
    /**
     * A sign needs both a standing block and a wall block. Neither is given an item by register();
     * the one SignItem below places whichever fits the clicked face.
     */
    public static final Block OVERGROWN_WILLOW_SIGN = register("overgrown_willow_sign",
            props -> new StandingSignBlock(OVERGROWN_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    public static final Block OVERGROWN_WILLOW_WALL_SIGN = register("overgrown_willow_wall_sign",
            props -> new WallSignBlock(OVERGROWN_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    /**
     * Sign items stack to 16, like the game's own signs.
     */
    public static final Item OVERGROWN_WILLOW_SIGN_ITEM = item(OVERGROWN_WILLOW_SIGN,
            (block, props) -> new SignItem(block, OVERGROWN_WILLOW_WALL_SIGN, props.stacksTo(16)));
    /**
     * Ceiling and wall hanging signs are paired the same way and share one HangingSignItem.
     */
    public static final Block OVERGROWN_WILLOW_HANGING_SIGN = register("overgrown_willow_hanging_sign",
            props -> new CeilingHangingSignBlock(OVERGROWN_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    public static final Block OVERGROWN_WILLOW_WALL_HANGING_SIGN = register("overgrown_willow_wall_hanging_sign",
            props -> new WallHangingSignBlock(OVERGROWN_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    public static final Item OVERGROWN_WILLOW_HANGING_SIGN_ITEM = item(OVERGROWN_WILLOW_HANGING_SIGN,
            (block, props) -> new HangingSignItem(block, OVERGROWN_WILLOW_WALL_HANGING_SIGN, props.stacksTo(16)));

    /**
     * The ash willow set mirrors the overgrown set block for block and reuses the same plank, bark
     * and log-end colours. Only its sapling differs, using the ash foliage colour instead of the
     * overgrown plant colour.
     */
    public static final Block ASH_WILLOW_PLANKS = register("ash_willow_planks", Block::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_PLANKS_ITEM = item(ASH_WILLOW_PLANKS, BlockItem::new);
    public static final Block ASH_WILLOW_LOG = register("ash_willow_log", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_BARK));
    public static final Item ASH_WILLOW_LOG_ITEM = item(ASH_WILLOW_LOG, BlockItem::new);
    public static final Block ASH_WILLOW_WOOD = register("ash_willow_wood", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_BARK));
    public static final Item ASH_WILLOW_WOOD_ITEM = item(ASH_WILLOW_WOOD, BlockItem::new);
    public static final Block STRIPPED_ASH_WILLOW_LOG = register("stripped_ash_willow_log", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_LOG_END));
    public static final Item STRIPPED_ASH_WILLOW_LOG_ITEM = item(STRIPPED_ASH_WILLOW_LOG, BlockItem::new);
    public static final Block STRIPPED_ASH_WILLOW_WOOD = register("stripped_ash_willow_wood", RotatedPillarBlock::new, wood(SiftMapColors.WILLOW_LOG_END));
    public static final Item STRIPPED_ASH_WILLOW_WOOD_ITEM = item(STRIPPED_ASH_WILLOW_WOOD, BlockItem::new);
    public static final Block ASH_WILLOW_STAIRS = register("ash_willow_stairs",
            props -> new StairBlock(ASH_WILLOW_PLANKS.defaultBlockState(), props), wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_STAIRS_ITEM = item(ASH_WILLOW_STAIRS, BlockItem::new);
    public static final Block ASH_WILLOW_SLAB = register("ash_willow_slab", SlabBlock::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_SLAB_ITEM = item(ASH_WILLOW_SLAB, BlockItem::new);
    public static final Block ASH_WILLOW_FENCE = register("ash_willow_fence", FenceBlock::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_FENCE_ITEM = item(ASH_WILLOW_FENCE, BlockItem::new);
    public static final Block ASH_WILLOW_FENCE_GATE = register("ash_willow_fence_gate",
            props -> new FenceGateBlock(ASH_WILLOW_WOOD_TYPE, props), wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_FENCE_GATE_ITEM = item(ASH_WILLOW_FENCE_GATE, BlockItem::new);
    public static final Block ASH_WILLOW_DOOR = register("ash_willow_door",
            props -> new DoorBlock(ASH_WILLOW_SET, props), wood(SiftMapColors.WILLOW_PLANKS).noOcclusion());
    public static final Item ASH_WILLOW_DOOR_ITEM = item(ASH_WILLOW_DOOR, DoubleHighBlockItem::new);
    public static final Block ASH_WILLOW_TRAPDOOR = register("ash_willow_trapdoor",
            props -> new TrapDoorBlock(ASH_WILLOW_SET, props), wood(SiftMapColors.WILLOW_PLANKS).noOcclusion());
    public static final Item ASH_WILLOW_TRAPDOOR_ITEM = item(ASH_WILLOW_TRAPDOOR, BlockItem::new);
    public static final Block ASH_WILLOW_PRESSURE_PLATE = register("ash_willow_pressure_plate",
            props -> new PressurePlateBlock(ASH_WILLOW_SET, props), wood(SiftMapColors.WILLOW_PLANKS).noCollision());
    public static final Item ASH_WILLOW_PRESSURE_PLATE_ITEM = item(ASH_WILLOW_PRESSURE_PLATE, BlockItem::new);
    public static final Block ASH_WILLOW_BUTTON = register("ash_willow_button",
            props -> new ButtonBlock(ASH_WILLOW_SET, 30, props), wood(SiftMapColors.WILLOW_PLANKS).noCollision());
    public static final Item ASH_WILLOW_BUTTON_ITEM = item(ASH_WILLOW_BUTTON, BlockItem::new);
    public static final Block ASH_WILLOW_SHELF = register("ash_willow_shelf", ShelfBlock::new, wood(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_SHELF_ITEM = item(ASH_WILLOW_SHELF, BlockItem::new);
    public static final Block ASH_WILLOW_SAPLING = register("ash_willow_sapling",
            props -> new SaplingBlock(tree("the_sift:ash_willow"), props), plant(SiftMapColors.ASH_FOLIAGE).randomTicks());
    public static final Item ASH_WILLOW_SAPLING_ITEM = item(ASH_WILLOW_SAPLING, BlockItem::new);
    public static final Block ASH_WILLOW_SIGN = register("ash_willow_sign",
            props -> new StandingSignBlock(ASH_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    public static final Block ASH_WILLOW_WALL_SIGN = register("ash_willow_wall_sign",
            props -> new WallSignBlock(ASH_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_SIGN_ITEM = item(ASH_WILLOW_SIGN,
            (block, props) -> new SignItem(block, ASH_WILLOW_WALL_SIGN, props.stacksTo(16)));
    public static final Block ASH_WILLOW_HANGING_SIGN = register("ash_willow_hanging_sign",
            props -> new CeilingHangingSignBlock(ASH_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    public static final Block ASH_WILLOW_WALL_HANGING_SIGN = register("ash_willow_wall_hanging_sign",
            props -> new WallHangingSignBlock(ASH_WILLOW_WOOD_TYPE, props), sign(SiftMapColors.WILLOW_PLANKS));
    public static final Item ASH_WILLOW_HANGING_SIGN_ITEM = item(ASH_WILLOW_HANGING_SIGN,
            (block, props) -> new HangingSignItem(block, ASH_WILLOW_WALL_HANGING_SIGN, props.stacksTo(16)));

    private ModBlocks() {}

    /** Loading this class registers the blocks; the willow signs and shelves then join the game's block entity types. */
    public static void register() {
        // addSupportedBlock puts each block into the block entity type's set of valid blocks.
        // Otherwise the sign, hanging sign and shelf types would not list these blocks.
        BlockEntityType.SIGN.addSupportedBlock(OVERGROWN_WILLOW_SIGN);
        BlockEntityType.SIGN.addSupportedBlock(OVERGROWN_WILLOW_WALL_SIGN);
        BlockEntityType.SIGN.addSupportedBlock(ASH_WILLOW_SIGN);
        BlockEntityType.SIGN.addSupportedBlock(ASH_WILLOW_WALL_SIGN);
        BlockEntityType.HANGING_SIGN.addSupportedBlock(OVERGROWN_WILLOW_HANGING_SIGN);
        BlockEntityType.HANGING_SIGN.addSupportedBlock(OVERGROWN_WILLOW_WALL_HANGING_SIGN);
        BlockEntityType.HANGING_SIGN.addSupportedBlock(ASH_WILLOW_HANGING_SIGN);
        BlockEntityType.HANGING_SIGN.addSupportedBlock(ASH_WILLOW_WALL_HANGING_SIGN);
        BlockEntityType.SHELF.addSupportedBlock(OVERGROWN_WILLOW_SHELF);
        BlockEntityType.SHELF.addSupportedBlock(ASH_WILLOW_SHELF);
    }

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("the_sift", name);
    }

    /**
     * Sets the key on the properties before the factory runs, because the block reads its id from
     * its properties when it is built. It returns the registered instance typed as T.
     */
    private static <T extends Block> T register(String name, Function<BlockBehaviour.Properties, T> factory,
                                                 BlockBehaviour.Properties props) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, id(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(props.setId(key)));
    }

    /**
     * Registers the block and then its default BlockItem. The item is not returned, so callers
     * that need the Item itself use register() and item() instead.
     */
    private static <T extends Block> T block(String name, Function<BlockBehaviour.Properties, T> factory,
                                              BlockBehaviour.Properties props) {
        T block = register(name, factory, props);
        item(block, BlockItem::new);
        return block;
    }

    /**
     * Reads the block's id back from the block registry, so the block must already be registered.
     * The item then shares that id; for example, soulshale gets the item the_sift:soulshale.
     * useBlockDescriptionPrefix makes the item use the block's translation key.
     */
    private static Item item(Block block, BiFunction<Block, Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
        return Registry.register(BuiltInRegistries.ITEM, key,
                factory.apply(block, new Item.Properties().setId(key).useBlockDescriptionPrefix()));
    }

    /**
     * The name is the grower's id; all three optional feature slots are left empty.
     */
    private static TreeGrower tree(String name) {
        return new TreeGrower(name, java.util.Optional.empty(), java.util.Optional.empty(), java.util.Optional.empty());
    }

    private static BlockBehaviour.Properties stone(MapColor color, SoundType sound) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(1.5F, 6.0F).requiresCorrectToolForDrops().sound(sound);
    }

    /**
     * Soil blocks have strength 0.6 and moss sounds.
     */
    private static BlockBehaviour.Properties soil(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(0.6F).sound(SoundType.MOSS);
    }

    /**
     * Same strength as soil (0.6) but with sculk sounds.
     */
    private static BlockBehaviour.Properties sculk(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(0.6F).sound(SoundType.SCULK);
    }

    /**
     * Foliage has strength 0.2. noOcclusion lets neighbouring faces show through the leaves, and
     * it uses azalea leaf sounds.
     */
    private static BlockBehaviour.Properties foliage(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(0.2F).noOcclusion().sound(SoundType.AZALEA_LEAVES);
    }

    /**
     * Plants have no collision and break instantly; callers add replaceable, random ticks or
     * another sound on top.
     */
    private static BlockBehaviour.Properties plant(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).noCollision().instabreak().sound(SoundType.GRASS);
    }

    /**
     * Wood blocks have hardness 2.0 and blast resistance 3.0, with wood sounds.
     */
    private static BlockBehaviour.Properties wood(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(2.0F, 3.0F).sound(SoundType.WOOD);
    }

    /**
     * Signs have no collision and strength 1.0, so they can be walked through and broken quickly.
     */
    private static BlockBehaviour.Properties sign(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).noCollision().strength(1.0F).sound(SoundType.WOOD);
    }
}
