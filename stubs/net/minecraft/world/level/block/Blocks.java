// Stand-in for Minecraft's Blocks: the game blocks this mod names, registered under their ids.
package net.minecraft.world.level.block;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE));
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT));
    /**
     * A plain Block here, so it neither spreads nor takes bone meal as the grass block in
     * Minecraft does.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.GRASS));
    /**
     * A plain Block here, without the moisture state of farmland in Minecraft.
     */
    public static final Block FARMLAND = register("farmland", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.DIRT));
    public static final Block SNOW = register("snow", SnowLayerBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW));
    public static final Block SCULK = register("sculk", SculkBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK));
    /**
     * The catalyst, sensor and shrieker are plain Blocks here with no block entity, unlike in
     * Minecraft.
     */
    public static final Block SCULK_CATALYST = register("sculk_catalyst", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK));
    public static final Block SCULK_VEIN = register("sculk_vein", MultifaceBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block SCULK_SENSOR = register("sculk_sensor", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK));
    public static final Block DEAD_BUSH = register("dead_bush", BushBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block TORCHFLOWER = register("torchflower", BushBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block PITCHER_CROP = register("pitcher_crop", PitcherCropBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block PITCHER_PLANT = register("pitcher_plant", DoublePlantBlock::new, BlockBehaviour.Properties.of().noCollision());
    public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE));
    public static final Block CAULDRON = register("cauldron", CauldronBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE));
    /**
     * Always light level 15, where the light block in Minecraft takes its level from its state.
     */
    public static final Block LIGHT = register("light", LightBlock::new, BlockBehaviour.Properties.of().noCollision().lightLevel(state -> 15));
    public static final Block WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties), BlockBehaviour.Properties.of().noCollision().mapColor(MapColor.CLAY));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE));
    public static final Block WILDFLOWERS = register("wildflowers", FlowerBedBlock::new, BlockBehaviour.Properties.of().noCollision());

    static {
        BuiltInRegistries.BLOCK.addToTag(BlockTags.DIRT, Set.of(DIRT, GRASS_BLOCK));
        BuiltInRegistries.BLOCK.addToTag(BlockTags.SUPPORTS_VEGETATION, Set.of(DIRT, GRASS_BLOCK, FARMLAND));
    }

    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", CarvedPumpkinBlock::new, BlockBehaviour.Properties.of());
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", CarvedPumpkinBlock::new, BlockBehaviour.Properties.of());
    public static final Block BONE_BLOCK = register("bone_block", RotatedPillarBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.SAND));

    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of());
    /**
     * A plain Block with no block entity, unlike the structure block in Minecraft.
     */
    public static final Block STRUCTURE_BLOCK = register("structure_block", Block::new, BlockBehaviour.Properties.of());
    /**
     * Plain Blocks without the lit and candle-count states that candles have in Minecraft.
     */
    public static final Colored<Block> DYED_CANDLE = new Colored<>(register("black_candle", Block::new, BlockBehaviour.Properties.of().noCollision()),
            register("white_candle", Block::new, BlockBehaviour.Properties.of().noCollision()));

    private Blocks() {}

    /** One block a colour; only the colours this mod names. */
    public record Colored<T>(T black, T white) {}

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
