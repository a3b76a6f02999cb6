/*
 * Tests how ichor in the Sift dimension acts on living things. It grants regeneration to wearers
 * of a Soul Absorption chestplate and drains health from the unprotected, whether they are in the
 * fluid or in its rain. It also covers the rain and touching checks, drinking a bottle, thrown
 * snowballs and the creative-tab books. Each test starts the host server and takes the Sift level,
 * then clears its blocks and rain and sets the ichor snowy peaks biome. Helpers place a player
 * inside an ichor block at POS, and tearDown removes the added players and the cow's immune tag so
 * neither leaks into later tests.
 */
package evvomex.thesift.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import evvomex.thesift.enchantment.SoulAbsorption;
import evvomex.thesift.entity.IchorSnowballEntity;
import evvomex.thesift.item.ModItems;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemEnchantments;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IchorRegenerationTest {
    /**
     * Players and cows are set at x and z plus 0.5 so they stand in the middle of this one block,
     * which is where the ichor or cauldron is placed.
     */
    private static final BlockPos POS = new BlockPos(8, 40, 8);
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.getLevel(TheSiftDimension.LEVEL_KEY);
        // Clearing the placed blocks, turning rain off and forcing the ichor snowy peaks biome
        // gives every test the same dry starting world. Rain tests switch raining on or change the
        // biome themselves.
        level.blocks.clear();
        level.raining = false;
        level.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(TheSiftDimension.ICHOR_SNOWY_PEAKS);
    }

    @AfterEach
    void tearDown() {
        server.players.clear();
        // Registry tags are shared across tests, so the cow that one drain test adds to the immune
        // tag is taken out here. It is removed only when present.
        Set<?> immune = BuiltInRegistries.ENTITY_TYPE.getTagOrEmpty(IchorRegeneration.ICHOR_IMMUNE);
        if (immune.contains(EntityTypes.COW)) immune.remove(EntityTypes.COW);
    }

    /**
     * Looks up Soul Absorption in the server's enchantment registry and returns a fresh stack of
     * the item whose only enchantment is Soul Absorption at the given level.
     */
    private ItemStack enchanted(net.minecraft.world.item.Item item, int absorption) {
        Holder<Enchantment> enchantment = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(SoulAbsorption.KEY);
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(enchantment, absorption)));
        return stack;
    }

    /**
     * Registers a new player on the server and equips an enchanted iron chestplate only when
     * absorption is above zero. It centres the player on POS and fills POS with ichor. Tests that
     * need dry ground replace that block with air afterwards.
     */
    private ServerPlayer playerInIchor(int absorption) {
        ServerPlayer player = new ServerPlayer(level);
        server.players.add(player);
        if (absorption > 0) player.setItemSlot(EquipmentSlot.CHEST, enchanted(Items.IRON_CHESTPLATE, absorption));
        player.setPos(POS.getX() + 0.5, POS.getY(), POS.getZ() + 0.5);
        level.setBlock(POS, ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        return player;
    }

    /**
     * Resolves the advancement under the the_sift namespace and reports whether this player's
     * progress on it is complete.
     */
    private boolean done(ServerPlayer player, String path) {
        AdvancementHolder advancement = server.getAdvancements().get(Identifier.fromNamespaceAndPath("the_sift", path));
        return player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    @Test
    void soulAbsorptionTwoRegeneratesInIchorAndEarnsTheAdvancement() {
        ServerPlayer player = playerInIchor(2);
        player.baseTick();
        MobEffectInstance regeneration = player.getEffect(MobEffects.REGENERATION);
        // A level 2 chestplate in ichor gives 100 ticks of regeneration on the first tick, marked
        // ambient, with hidden particles but a visible icon, and it unlocks the advancement.
        assertEquals(100, regeneration.getDuration());
        assertTrue(regeneration.isAmbient() && !regeneration.isVisible() && regeneration.showIcon());
        assertTrue(done(player, "the_sift/soul_absorption"));
        // After 49 more ticks the duration has run down to 100 - 49 = 51, so the effect is not
        // refreshed every tick. On the 50th tick it is back at 100, which shows the refresh comes
        // every 50 ticks.
        for (int i = 0; i < 49; i++) player.baseTick();
        assertEquals(51, player.getEffect(MobEffects.REGENERATION).getDuration());
        player.baseTick();
        assertEquals(100, player.getEffect(MobEffects.REGENERATION).getDuration());
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        player.baseTick();
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        player.baseTick();
        // A 100-tick effect cannot run out in the two ticks taken after the ichor and the
        // chestplate are removed, so leaving those conditions must strip the effect outright.
        assertNull(player.getEffect(MobEffects.REGENERATION));
    }

    @Test
    void ichorDrainsTheUnprotectedEveryTenTicksAndRainHalvesIt() {
        Animal cow = EntityTypes.COW.create(level);
        cow.setPos(POS.getX() + 0.5, POS.getY(), POS.getZ() + 0.5);
        level.setBlock(POS, ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        // Nine ticks do no harm and the tenth takes 1.5 health (20 to 18.5). Ten more ticks take
        // another 1.5 (17), so an unprotected entity is drained once every ten ticks.
        for (int i = 0; i < 9; i++) cow.baseTick();
        assertEquals(20.0F, cow.getHealth());
        cow.baseTick();
        assertEquals(18.5F, cow.getHealth());
        for (int i = 0; i < 10; i++) cow.baseTick();
        assertEquals(17.0F, cow.getHealth());
        assertNull(cow.getEffect(MobEffects.REGENERATION));

        BuiltInRegistries.ENTITY_TYPE.addToTag(IchorRegeneration.ICHOR_IMMUNE, Set.of(EntityTypes.COW));
        Animal immune = EntityTypes.COW.create(level);
        immune.setPos(POS.getX() + 0.5, POS.getY(), POS.getZ() + 0.5);
        // Membership in the immune tag counts as absorption level 1. Over 20 ticks in ichor that
        // level neither drains the cow nor regenerates it.
        assertEquals(1, IchorRegeneration.absorptionLevel(immune));
        for (int i = 0; i < 20; i++) immune.baseTick();
        assertEquals(20.0F, immune.getHealth());
        assertNull(immune.getEffect(MobEffects.REGENERATION));

        ServerPlayer player = playerInIchor(0);
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        level.raining = true;
        // Out of the fluid but in Sift rain, ten ticks cost an unprotected player 0.75, which is
        // half of the 1.5 drained in ichor.
        for (int i = 0; i < 10; i++) player.baseTick();
        assertEquals(19.25F, player.getHealth());
    }

    @Test
    void rainReachesOnlyBareHeadsUnderOpenSkyInTheSift() {
        ServerPlayer player = playerInIchor(0);
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        // Exposure needs rain, a bare head, a non-spectator game mode, open sky above (a block
        // five up counts as cover) and the ichor snowy peaks biome; each check below removes one
        // of these and expects false.
        assertFalse(IchorRegeneration.isExposedToRain(player));
        level.raining = true;
        assertTrue(IchorRegeneration.isExposedToRain(player));
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        assertFalse(IchorRegeneration.isExposedToRain(player));
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(IchorRegeneration.isExposedToRain(player));
        player.setGameMode(GameType.SURVIVAL);
        level.setBlock(POS.above(5), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(IchorRegeneration.isExposedToRain(player));
        level.setBlock(POS.above(5), Blocks.AIR.defaultBlockState(), 3);
        level.biome = server.registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(TheSiftDimension.SIFT_WASTES);
        assertFalse(IchorRegeneration.isExposedToRain(player));
    }

    @Test
    void touchingCountsTheFluidAndTheFilledCauldronInLoadedChunksOnly() {
        ServerPlayer player = playerInIchor(0);
        assertTrue(IchorRegeneration.isTouching(player));
        // POS (8, 40, 8) lies in chunk (0, 0), so marking that chunk unloaded hides the fluid from
        // the check even though the block is still set.
        level.unloadedChunks.add(new ChunkPos(0, 0));
        assertFalse(IchorRegeneration.isTouching(player));
        level.unloadedChunks.clear();
        level.setBlock(POS, ModBlocks_ICHOR_CAULDRON(1), 3);
        // With a cauldron at fill level 1, standing 0.55 above the block floor still counts as
        // touching but 0.6 does not, so the cutoff for that fill lies between the two heights.
        player.setPos(POS.getX() + 0.5, POS.getY() + 0.55, POS.getZ() + 0.5);
        assertTrue(IchorRegeneration.isTouching(player));
        player.setPos(POS.getX() + 0.5, POS.getY() + 0.6, POS.getZ() + 0.5);
        assertFalse(IchorRegeneration.isTouching(player));
    }

    /**
     * Builds the ichor cauldron's default state with its LEVEL property set to the given fill.
     */
    private static net.minecraft.world.level.block.state.BlockState ModBlocks_ICHOR_CAULDRON(int fill) {
        return evvomex.thesift.block.ModBlocks.ICHOR_CAULDRON.defaultBlockState()
                .setValue(net.minecraft.world.level.block.LayeredCauldronBlock.LEVEL, fill);
    }

    @Test
    void soulAbsorptionIsReadFromTheChestOnly() {
        ServerPlayer player = playerInIchor(0);
        player.setItemSlot(EquipmentSlot.HEAD, enchanted(Items.IRON_HELMET, 2));
        // A level 2 enchantment on the helmet gives 0. Only the chestplate slot is read.
        assertEquals(0, SoulAbsorption.level(player));
        player.setItemSlot(EquipmentSlot.CHEST, enchanted(Items.IRON_CHESTPLATE, 2));
        assertEquals(2, SoulAbsorption.level(player));
    }

    @Test
    void drinkingIchorHurtsTheUnprotectedAndRegeneratesTheAbsorbed() {
        ServerPlayer plain = playerInIchor(0);
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        ItemStack bottle = new ItemStack(ModItems.ICHOR_BOTTLE);
        // Drinking returns a glass bottle, costs an unprotected player 6 health (20 to 14) and
        // spawns particles.
        ItemStack left = ModItems.ICHOR_BOTTLE.finishUsingItem(bottle, level, plain);
        assertSame(Items.GLASS_BOTTLE, left.getItem());
        assertEquals(14.0F, plain.getHealth());
        assertFalse(level.particles.isEmpty());
        ServerPlayer absorbed = playerInIchor(2);
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        // An absorbed drinker is not hurt. Instead it gets the same 100-tick regeneration and the
        // advancement as standing in ichor.
        ModItems.ICHOR_BOTTLE.finishUsingItem(new ItemStack(ModItems.ICHOR_BOTTLE), level, absorbed);
        assertEquals(100, absorbed.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(20.0F, absorbed.getHealth());
        assertTrue(done(absorbed, "the_sift/soul_absorption"));
    }

    @Test
    void ichorSnowballsAreThrownAndDrainWhatTheyHit() {
        ServerPlayer thrower = playerInIchor(0);
        ItemStack snowballs = new ItemStack(ModItems.ICHOR_SNOWBALL, 2);
        thrower.setItemInHand(InteractionHand.MAIN_HAND, snowballs);
        // Clearing the entity list first puts the thrown snowball at index 0.
        level.entities.clear();
        ModItems.ICHOR_SNOWBALL.use(level, thrower, InteractionHand.MAIN_HAND);
        // Throwing uses up one of the two snowballs.
        assertEquals(1, snowballs.getCount());
        IchorSnowballEntity snowball = (IchorSnowballEntity) level.entities.get(0);
        assertSame(ModItems.ICHOR_SNOWBALL, snowball.getItem().getItem());
        LivingEntity cow = EntityTypes.COW.create(level);
        snowball.hit(new EntityHitResult(cow));
        // A hit takes 1 health from an unprotected cow (20 to 19) and removes the snowball.
        assertEquals(19.0F, cow.getHealth());
        assertTrue(snowball.isRemoved());
        ServerPlayer absorbed = playerInIchor(2);
        new IchorSnowballEntity(level, thrower, new ItemStack(ModItems.ICHOR_SNOWBALL)).hit(new EntityHitResult(absorbed));
        // A hit on an absorbed player gives a shorter 60-tick regeneration instead of damage.
        assertEquals(60, absorbed.getEffect(MobEffects.REGENERATION).getDuration());
    }

    @Test
    void theIngredientsTabListsBothSoulAbsorptionBooks() {
        List<ItemStack> books = SiftHost.creativeTab(CreativeModeTabs.INGREDIENTS);
        // The mod adds exactly two stacks to this tab, in order: the book with level 1 stored,
        // then the one with level 2.
        assertEquals(2, books.size());
        Holder<Enchantment> enchantment = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(SoulAbsorption.KEY);
        assertEquals(1, books.get(0).get(DataComponents.STORED_ENCHANTMENTS).getLevel(enchantment));
        assertEquals(2, books.get(1).get(DataComponents.STORED_ENCHANTMENTS).getLevel(enchantment));
        assertSame(Items.ENCHANTED_BOOK, books.get(1).getItem());
    }
}
