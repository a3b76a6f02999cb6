/*
 * Exercises three item and block behaviours against a started host server: shears clipping
 * overgrown willow vines, sculkflower seeds fed to animals, and the board texture a sign edit
 * screen picks for the mod's signs. Each test places its own blocks or spawns its own entities at
 * fixed spots in the overworld. The player is made fresh per test, so held items and creative
 * abilities set in one test don't carry into another.
 */
package evvomex.thesift.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.OvergrownWillowVinesBlock;
import evvomex.thesift.item.ModItems;

import host.SiftHost;

import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftInteractionMixinsTest {
    /**
     * Every block the tests place, and the sign block entity in board, sit at this one position.
     */
    private static final BlockPos POS = new BlockPos(0, 70, 0);
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void setUp() throws Exception {
        level = SiftHost.start().overworld();
        player = new ServerPlayer(level);
    }

    @Test
    void shearsClipWillowVinesOnceForOneDurability() {
        // The vine starts unclipped with its north face attached. Flag 3 is the usual block-update
        // flag pair, so neighbours and clients are told of the change.
        level.setBlock(POS, ModBlocks.OVERGROWN_WILLOW_VINES.defaultBlockState().setValue(VineBlock.NORTH, true), 3);
        ItemStack shears = new ItemStack(Items.SHEARS);
        UseOnContext use = new UseOnContext(level, player, InteractionHand.MAIN_HAND, shears, POS);
        assertEquals(InteractionResult.SUCCESS, Items.SHEARS.useOn(use));
        assertTrue(level.getBlockState(POS).getValue(OvergrownWillowVinesBlock.CLIPPED));
        // Clipping only adds the clipped state and leaves the attached face as it was.
        assertTrue(level.getBlockState(POS).getValue(VineBlock.NORTH));
        assertEquals(1, shears.getDamageValue());
        // Shears on a vine that is already clipped pass and cost no further durability, so the
        // damage stays at 1.
        assertEquals(InteractionResult.PASS, Items.SHEARS.useOn(use));
        assertEquals(1, shears.getDamageValue());
        level.setBlock(POS, Blocks.STONE.defaultBlockState(), 3);
        // Once the block is plain stone, the same use context passes, so the clipping applies only
        // to the willow vines.
        assertEquals(InteractionResult.PASS, Items.SHEARS.useOn(use));
    }

    @Test
    void sculkflowerSeedsKillAChickenButNotACow() {
        // Three seeds let the test count what each feeding uses: 3 to 2 on the first chicken, then
        // down to 1 after the two feedings of the invulnerable chicken.
        ItemStack seeds = new ItemStack(ModItems.SCULKFLOWER_SEEDS, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, seeds);
        Animal chicken = EntityTypes.CHICKEN.create(level);
        assertEquals(InteractionResult.SUCCESS, chicken.interact(player, InteractionHand.MAIN_HAND));
        assertEquals(2, seeds.getCount());
        assertTrue(chicken.isDeadOrDying());
        assertSame(MobEffects.POISON, chicken.getActiveEffects().get(0).getEffect());
        // The duration is in game ticks.
        assertEquals(900, chicken.getActiveEffects().get(0).getDuration());
        Animal guarded = EntityTypes.CHICKEN.create(level);
        // An invulnerable chicken survives a normal feeding, but the later feeding by a creative
        // player kills it.
        guarded.setInvulnerable(true);
        guarded.interact(player, InteractionHand.MAIN_HAND);
        assertFalse(guarded.isDeadOrDying());
        // instabuild is the creative-mode ability flag, and it gets past the invulnerability.
        player.getAbilities().instabuild = true;
        guarded.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(guarded.isDeadOrDying());
        assertEquals(1, seeds.getCount());
        Animal cow = EntityTypes.COW.create(level);
        // Seeds do nothing to a cow, so the interaction passes and the cow lives.
        assertEquals(InteractionResult.PASS, cow.interact(player, InteractionHand.MAIN_HAND));
        assertFalse(cow.isDeadOrDying());
    }

    /**
     * Builds a sign edit screen for the front of a sign block entity of the given block, then
     * reads the screen's private texture field by reflection. That gives the board image the
     * screen would draw.
     */
    private static Identifier board(Block sign) throws Exception {
        SignEditScreen screen = new SignEditScreen(new SignBlockEntity(POS, sign.defaultBlockState()), SignTextSlot.FRONT, false);
        Field texture = SignEditScreen.class.getDeclaredField("texture");
        texture.setAccessible(true);
        return (Identifier) texture.get(screen);
    }

    @Test
    void willowSignsShowTheirOwnBoard() throws Exception {
        // The overgrown willow wall sign gets the overgrown_willow board, and the ash willow
        // standing sign gets its own ash_willow board.
        assertEquals(Identifier.fromNamespaceAndPath("the_sift", "textures/gui/signs/overgrown_willow.png"), board(ModBlocks.OVERGROWN_WILLOW_WALL_SIGN));
        assertEquals(Identifier.fromNamespaceAndPath("the_sift", "textures/gui/signs/ash_willow.png"), board(ModBlocks.ASH_WILLOW_SIGN));
        // The ash willow hanging sign doesn't get a mod board: its texture stays in the minecraft
        // namespace.
        assertEquals("minecraft", board(ModBlocks.ASH_WILLOW_HANGING_SIGN).getNamespace());
        assertTrue(Thread.currentThread().getContextClassLoader().getResource("assets/the_sift/textures/gui/signs/ash_willow.png") != null);
    }
}
