/*
 * Registers ichor as this class loads: a source fluid, a flowing fluid, a liquid block built on
 * the source and a bucket that carries it, all in the the_sift namespace. Static fields run in the
 * order they are declared, so both fluids exist before the block and the bucket read ICHOR.
 * register() forces that loading and then gives the source state to IchorState.
 */
package evvomex.thesift.fluid;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;

/** Ichor: its source and flowing fluids, its block and its bucket. */
public final class ModFluids {
    /**
     * The still source. The block and the bucket both wrap this fluid, not the flowing one.
     */
    public static final FlowingFluid ICHOR = Registry.register(BuiltInRegistries.FLUID, id("ichor"), new IchorFluid.Source());
    public static final FlowingFluid FLOWING_ICHOR = Registry.register(BuiltInRegistries.FLUID, id("flowing_ichor"), new IchorFluid.Flowing());
    /**
     * Must stay below ICHOR, because registerBlock reads that field and would see null if this ran
     * first.
     */
    public static final Block ICHOR_BLOCK = registerBlock();
    public static final Item ICHOR_BUCKET = registerBucket();

    private ModFluids() {}

    /** Loading this class registers ichor; its source state is then handed to ichorlogged blocks. */
    public static void register() {
        // getSource(false) is the source's state with its falling flag off.
        IchorState.source = ICHOR.getSource(false);
    }

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("the_sift", name);
    }

    /**
     * One key serves both the registry entry and setId, so the block's id matches where it is
     * registered. Every state gives light 12.
     */
    private static Block registerBlock() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, id("ichor"));
        return Registry.register(BuiltInRegistries.BLOCK, key, new LiquidBlock(ICHOR, BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_PINK).replaceable().noCollision().strength(100.0F).lightLevel(state -> 12)
                .sound(SoundType.EMPTY).setId(key)));
    }

    /**
     * Stacks to one and leaves an empty bucket when used in crafting.
     */
    private static Item registerBucket() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id("ichor_bucket"));
        return Registry.register(BuiltInRegistries.ITEM, key, new BucketItem(ICHOR,
                new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1).setId(key)));
    }
}
