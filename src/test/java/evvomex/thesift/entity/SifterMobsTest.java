/*
 * Exercises the sift mobs on a server from SiftHost. Each test clears the overworld's blocks and
 * entities, lays a small stone strip at y 63, spawns mobs and players on it, and steps them by
 * hand. The spawn and player helpers place entities at y 64, just above the strip, and player also
 * adds the new player to server.players alongside the level. run advances level.gameTime before
 * each tick of one entity, so only that entity moves while the clock keeps pace with it. tearDown
 * puts back the difficulty and the player list, because tests switch to peaceful and add players
 * to that shared server state.
 */
package evvomex.thesift.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import evvomex.thesift.item.ModItems;
import evvomex.thesift.particle.ModParticles;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemEnchantments;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueStorage;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SifterMobsTest {
    private MinecraftServer server;
    private ServerLevel level;
    /**
     * Snapshot of the server's players taken before each test, so tearDown can restore the list
     * after player() appends to it.
     */
    private List<ServerPlayer> players;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.overworld();
        level.blocks.clear();
        level.entities.clear();
        // Copied rather than referenced, since the live server.players list is mutated by player()
        // during the test.
        players = List.copyOf(server.players);
        // Stone floor three blocks wide (x -1 to 1) running from z -1 to z 12, enough to hold
        // every mob and player placed near x 0.5, including the ranged target at z 10.5.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 12; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void tearDown() {
        // Reset because some tests set PEACEFUL, and a later test would otherwise inherit it.
        level.difficulty = Difficulty.NORMAL;
        server.players.clear();
        server.players.addAll(players);
    }

    /**
     * Creates the entity from its type, puts it at y 64 on top of the floor and adds it to the
     * level.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(level);
        entity.setPos(x, 64, z);
        level.addFreshEntity(entity);
        return entity;
    }

    private ServerPlayer player(double x, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(x, 64, z);
        server.players.add(player);
        level.addFreshEntity(player);
        return player;
    }

    /**
     * Only the given entity is ticked; other entities, including the player it attacks, stay
     * frozen apart from what that entity does to them.
     */
    private void run(Entity entity, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.gameTime++;
            entity.tick();
        }
    }

    /**
     * Filters and casts in level.entities order, so tests that take get(0) rely on only one
     * matching entity existing at that point.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return level.entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * A cloud marked with the drool particle, used as the indirect source of magic damage so drool
     * hits can be told apart from an ordinary cloud.
     */
    private AreaEffectCloud droolCloud() {
        AreaEffectCloud cloud = new AreaEffectCloud(level, 0.5, 64, 0.5);
        cloud.setCustomParticle(ModParticles.POLLINATOR_DROOL);
        return cloud;
    }

    @Test
    void aSeedlingBiteLandsAtItsThirteenthTick() {
        SeedlingEntity seedling = spawn(ModEntities.SEEDLING, 0.5, 0.5);
        // The player stands 1.3 blocks in front of the seedling (z 0.5 to 1.8), inside bite reach.
        ServerPlayer player = player(0.5, 1.8);
        // After 12 ticks the seedling has locked on but dealt nothing yet; the 13th tick takes
        // health from 20 to 12, an 8-point bite.
        run(seedling, 12);
        assertSame(player, seedling.getTarget());
        assertEquals(20.0F, player.getHealth());
        run(seedling, 1);
        assertEquals(12.0F, player.getHealth());
    }

    @Test
    void aSeedlingBiteMissesATargetThatLeftReach() {
        SeedlingEntity seedling = spawn(ModEntities.SEEDLING, 0.5, 0.5);
        ServerPlayer player = player(0.5, 1.8);
        run(seedling, 12);
        // Moving the player 5.5 blocks away just before the landing tick shows reach is checked
        // when the bite lands, not when it starts.
        player.setPos(0.5, 64, 6.0);
        run(seedling, 1);
        assertEquals(20.0F, player.getHealth());
    }

    @Test
    void aNesterWarnsFrozenForThirtyTwoTicksThenRamsHittingAtTheSecondTick() {
        NesterEntity nester = spawn(ModEntities.NESTER, 0.5, 0.5);
        ServerPlayer player = player(0.5, 1.8);
        // At 31 ticks the nester is in its action yet still at its spawn point. Ticks 32 to 34
        // deal no damage, tick 35 takes 6 health (20 to 14), and after 41 ticks the action has
        // ended.
        run(nester, 31);
        assertTrue(nester.isPerformingAction());
        assertEquals(new Vec3(0.5, 64, 0.5), nester.position());
        run(nester, 3);
        assertEquals(20.0F, player.getHealth());
        assertTrue(nester.isPerformingAction());
        run(nester, 1);
        assertEquals(14.0F, player.getHealth());
        run(nester, 6);
        assertFalse(nester.isPerformingAction());
    }

    @Test
    void aNesterWarnsOnlyWhenItFirstTargetsAPlayerItCanSee() {
        NesterEntity nester = spawn(ModEntities.NESTER, 0.5, 0.5);
        // A stone column at z 2 stands between the nester at z 0.5 and the player at z 4.5,
        // blocking sight while the nester still picks the player as target.
        for (int y = 64; y <= 67; y++) level.setBlock(new BlockPos(0, y, 2), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer hidden = player(0.5, 4.5);
        run(nester, 1);
        assertSame(hidden, nester.getTarget());
        assertFalse(nester.isPerformingAction());
        for (int y = 64; y <= 67; y++) level.blocks.remove(new BlockPos(0, y, 2));
        // With the wall gone, setting the same target again still starts no action, so the warning
        // is tied to the first targeting, not to later retargets.
        run(nester, 1);
        nester.setTarget(hidden);
        assertFalse(nester.isPerformingAction());
        // On peaceful the nester drops its target on its next tick.
        level.difficulty = Difficulty.PEACEFUL;
        run(nester, 1);
        assertNull(nester.getTarget());
    }

    @Test
    void aPollinatorSpitsArcingDroolFromRangeAndFleesCloseEnemies() {
        PollinatorEntity spitter = spawn(ModEntities.POLLINATOR, 0.5, 0.5);
        // Target ten blocks down the floor, far enough that the pollinator spits instead of
        // fleeing.
        player(0.5, 10.5);
        run(spitter, 17);
        assertTrue(all(PollinatorProjectileEntity.class).isEmpty());
        // The shot appears on the 18th tick and heads up and toward the player, with both the y
        // and z speeds above 0.2.
        run(spitter, 1);
        PollinatorProjectileEntity shot = all(PollinatorProjectileEntity.class).get(0);
        assertSame(spitter, shot.getOwner());
        assertTrue(shot.getDeltaMovement().y > 0.2 && shot.getDeltaMovement().z > 0.2);

        // Second pollinator at x 100.5, well away from the first, with a player only 3 blocks off;
        // within 20 ticks it opens the gap past 6 blocks and fires nothing, so the projectile
        // count stays 1.
        PollinatorEntity fleeing = spawn(ModEntities.POLLINATOR, 100.5, 0.5);
        ServerPlayer close = player(100.5, 3.5);
        run(fleeing, 20);
        assertTrue(fleeing.distanceTo(close) > 6.0F);
        assertEquals(1, all(PollinatorProjectileEntity.class).size());
    }

    @Test
    void aPollinatorKilledWithLootingThreeAlwaysDropsDrool() {
        PollinatorEntity pollinator = spawn(ModEntities.POLLINATOR, 0.5, 0.5);
        ServerPlayer killer = player(0.5, 2.5);
        // Shears carrying Looting III, looked up through the level's enchantment registry; the
        // 100-damage player attack kills outright.
        ItemStack sword = new ItemStack(Items.SHEARS);
        sword.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING), 3)));
        killer.setItemInHand(InteractionHand.MAIN_HAND, sword);
        assertTrue(pollinator.hurtServer(level, killer.damageSources().playerAttack(killer), 100.0F));
        assertTrue(pollinator.isRemoved());
        ItemStack drop = all(ItemEntity.class).get(0).getItem();
        assertSame(ModItems.POLLINATOR_DROOL, drop.getItem());
        // The drop count is allowed anywhere from 1 to 2, so the drop itself is guaranteed but its
        // size varies.
        assertTrue(drop.getCount() >= 1 && drop.getCount() <= 2);
    }

    @Test
    void aDroolShotPassesSiftersAndLandsAsAnInstantDamageCloud() {
        PollinatorEntity owner = spawn(ModEntities.POLLINATOR, 0.5, 0.5);
        spawn(ModEntities.NESTER, 0.5, 2.0);
        ServerPlayer target = player(0.5, 10.5);
        // Built and aimed by hand from just in front of the owner, with a nester at z 2.0 directly
        // on its path, to show the shot passes through sifters.
        PollinatorProjectileEntity shot = ModEntities.POLLINATOR_PROJECTILE.create(level);
        shot.setOwner(owner);
        shot.setPos(0.5, 65.12, 0.94);
        // Aimed 0.05 above the target's feet so the arc comes down at the target.
        shot.launchArc(target.position().add(0, 0.05, 0));
        level.addFreshEntity(shot);
        // Up to 40 ticks, stopping as soon as the shot removes itself on landing.
        for (int i = 0; i < 40 && !shot.isRemoved(); i++) shot.tick();
        AreaEffectCloud cloud = all(AreaEffectCloud.class).get(0);
        assertTrue(shot.isRemoved());
        // The cloud settles at y 64.015, just above the floor top at 64, and within one block of
        // the target's z.
        assertEquals(64.015, cloud.getY(), 1.0E-9);
        assertTrue(Math.abs(cloud.getZ() - target.getZ()) < 1.0);
        assertSame(ModParticles.POLLINATOR_DROOL, cloud.getParticle());
        assertSame(owner, cloud.getOwner());
        assertEquals(60, cloud.getDuration());
        assertEquals(0, cloud.getWaitTime());
        assertEquals(1.75F, cloud.getRadius());
        MobEffectInstance effect = cloud.getEffects().get(0);
        assertSame(MobEffects.INSTANT_DAMAGE, effect.getEffect());
        // Amplifier 1 is Instant Damage II; the cloud starts at once (wait 0), lasts 60 ticks and
        // has radius 1.75.
        assertEquals(1, effect.getAmplifier());
    }

    @Test
    void aDroolShotDropsOffWallsAndPollinatorShotsExpireOrLeaveOnPeaceful() {
        // Stone at z 3 on the shot's path, with the shot flying +z at 0.6 per tick at head height.
        level.setBlock(new BlockPos(0, 64, 3), Blocks.STONE.defaultBlockState(), 3);
        PollinatorProjectileEntity wallShot = ModEntities.POLLINATOR_PROJECTILE.create(level);
        wallShot.setPos(0.5, 64.6, 0.5);
        wallShot.setDeltaMovement(0, 0, 0.6);
        level.addFreshEntity(wallShot);
        for (int i = 0; i < 5; i++) wallShot.tick();
        assertFalse(wallShot.isRemoved());
        assertTrue(all(AreaEffectCloud.class).isEmpty());
        // After five ticks the shot has stopped short of the wall at z 2.97 with z speed 0.12, a
        // fifth of its launch speed, and has made no cloud, so a wall hit does not end it.
        assertEquals(2.97, wallShot.getZ(), 1.0E-9);
        assertEquals(0.12, wallShot.getDeltaMovement().z, 1.0E-9);

        // Ownerless shot high above empty space at x 50.5: it survives 199 ticks and is removed on
        // the 200th.
        PollinatorProjectileEntity stray = ModEntities.POLLINATOR_PROJECTILE.create(level);
        stray.setPos(50.5, 200, 0.5);
        level.addFreshEntity(stray);
        for (int i = 0; i < 199; i++) stray.tick();
        assertFalse(stray.isRemoved());
        stray.tick();
        assertTrue(stray.isRemoved());

        PollinatorProjectileEntity spit = ModEntities.POLLINATOR_PROJECTILE.create(level);
        // The owning pollinator is never added to the level; being pollinator-owned is enough for
        // the shot to vanish on its first peaceful tick.
        spit.setOwner(ModEntities.POLLINATOR.create(level));
        spit.setPos(50.5, 200, 0.5);
        level.addFreshEntity(spit);
        level.difficulty = Difficulty.PEACEFUL;
        spit.tick();
        assertTrue(spit.isRemoved());
    }

    @Test
    void thrownDroolFliesAsAPlayersShotAndOutlastsPeaceful() {
        ServerPlayer thrower = player(0.5, 0.5);
        // Raised to y 80 so the thrown shot has open air below.
        thrower.setPos(0.5, 80, 0.5);
        ItemStack drool = new ItemStack(ModItems.POLLINATOR_DROOL, 2);
        thrower.setItemInHand(InteractionHand.MAIN_HAND, drool);
        assertEquals(InteractionResult.SUCCESS, drool.getItem().use(level, thrower, InteractionHand.MAIN_HAND));
        assertEquals(1, drool.getCount());
        PollinatorProjectileEntity shot = all(PollinatorProjectileEntity.class).get(0);
        assertSame(thrower, shot.getOwner());
        CompoundTag saved = new CompoundTag();
        shot.saveWithoutId(new TagValueStorage(saved));
        // The player-thrown flag is persisted under the PlayerThrown key.
        assertTrue(saved.getBooleanOr("PlayerThrown", false));
        level.difficulty = Difficulty.PEACEFUL;
        Vec3 before = shot.getDeltaMovement();
        shot.tick();
        assertFalse(shot.isRemoved());
        // A peaceful tick only applies drag and then gravity: a y speed of 0.3, for example,
        // becomes 0.3 × 0.99 − 0.05 = 0.247.
        assertEquals(before.y * 0.99 - 0.05, shot.getDeltaMovement().y, 1.0E-9);
    }

    @Test
    void droolCloudDeathsGetTheirOwnMessage() {
        ServerPlayer victim = player(0.5, 0.5);
        DamageSource drool = victim.damageSources().indirectMagic(droolCloud(), null);
        // A drool-particle cloud yields the mod's own death message key; a plain cloud and a
        // seedling bite must not.
        assertTrue(drool.getLocalizedDeathMessage(victim).getString().startsWith("death.attack.the_sift.pollinator_drool["));
        DamageSource potion = victim.damageSources().indirectMagic(new AreaEffectCloud(level, 0, 64, 0), null);
        assertFalse(potion.getLocalizedDeathMessage(victim).getString().contains("pollinator_drool"));
        DamageSource bite = victim.damageSources().mobAttack(ModEntities.SEEDLING.create(level));
        assertFalse(bite.getLocalizedDeathMessage(victim).getString().contains("pollinator_drool"));
    }

    @Test
    void siftersShrugOffDroolIgnoreEachOtherAndCappedPlayersButHuntSculkers() {
        SeedlingEntity seedling = spawn(ModEntities.SEEDLING, 0.5, 0.5);
        NesterEntity nester = spawn(ModEntities.NESTER, 0.5, 2.0);
        DamageSource drool = seedling.damageSources().indirectMagic(droolCloud(), null);
        // Both sifters refuse drool damage (hurtServer returns false) while the player takes it.
        assertFalse(seedling.hurtServer(level, drool, 6.0F));
        assertFalse(nester.hurtServer(level, drool, 6.0F));
        ServerPlayer capped = player(0.5, 3.5);
        assertTrue(capped.hurtServer(level, drool, 6.0F));
        // Once the player wears a sifter cap, the seedling ignores them and picks the stalker
        // spawned at z 5.0 instead.
        capped.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.SIFTER_CAP));
        run(seedling, 1);
        assertNull(seedling.getTarget());
        StalkerEntity stalker = spawn(ModEntities.STALKER, 0.5, 5.0);
        run(seedling, 1);
        assertSame(stalker, seedling.getTarget());
    }
}
