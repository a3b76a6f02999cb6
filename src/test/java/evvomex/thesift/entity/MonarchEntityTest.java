/*
 * Tests the Monarch boss fight on a 49 by 49 stone floor at y 63, rebuilt before each test after
 * the level is cleared and the server's existing players are set aside. The tests cover its
 * actions and phases, echo split, projectiles, explosions, boss bar, saving and navigation. Victim
 * players record each hit's source, amount and game time instead of taking damage, so a test can
 * compare blows and the gaps between them. run steps game time once and ticks the given Monarch
 * first, then every projectile and any other Monarch. Players and summoned mobs are not ticked.
 * field reads private fields by reflection, and tagged builds a damage source that matches exactly
 * one tag.
 */
package evvomex.thesift.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evvomex.thesift.entity.ai.MonarchNavigation;
import evvomex.thesift.sound.ModSounds;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.TagValueStorage;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MonarchEntityTest {
    /**
     * The command-storage entry under this id maps a parent Monarch's UUID string to true when the
     * parent died while its echo was not in the level; the echo removes the entry when it next
     * ticks.
     */
    private static final Identifier LINKS = Identifier.fromNamespaceAndPath("the_sift", "monarch_echo_links");
    private MinecraftServer server;
    private ServerLevel level;
    private List<ServerPlayer> players;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.overworld();
        level.blocks.clear();
        level.entities.clear();
        // The existing players are copied before the list is cleared, and tearDown adds them back.
        players = List.copyOf(server.players);
        server.players.clear();
        // Stone at y 63 under every x and z from -24 to 24 gives ground to mobs and players placed
        // at y 64.
        for (int x = -24; x <= 24; x++)
            for (int z = -24; z <= 24; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void tearDown() {
        // Difficulty is reset because the shot test switches the level to PEACEFUL.
        level.difficulty = Difficulty.NORMAL;
        server.players.clear();
        server.players.addAll(players);
        level.blocks.clear();
        level.entities.clear();
    }

    /** A player that notes each blow, its amount and the game time, and takes none. */
    private static final class Victim extends ServerPlayer {
        /**
         * The three lists grow together, so one index in each describes the same hit.
         */
        final List<DamageSource> hits = new ArrayList<>();
        final List<Float> amounts = new ArrayList<>();
        final List<Long> times = new ArrayList<>();

        Victim(ServerLevel level) { super(level); }

        @Override
        public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
            hits.add(source);
            amounts.add(amount);
            times.add(level.getGameTime());
            // Returns true as if the hit landed, but super is not called, so health never changes
            // and a Victim survives every test.
            return true;
        }
    }

    private <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The level is a parameter so that a player can be placed in another dimension; that player
     * still joins the one server player list.
     */
    private Victim player(ServerLevel in, double x, double z) {
        Victim player = new Victim(in);
        player.setPos(x, 64, z);
        in.addFreshEntity(player);
        server.players.add(player);
        return player;
    }

    private MonarchEntity monarch() {
        return spawn(ModEntities.MONARCH.create(level), 0.5, 64, 0.5);
    }

    /** One tick of the Monarch, then of every shot and other Monarch in the level. */
    private void run(MonarchEntity monarch) {
        level.gameTime++;
        monarch.tick();
        // Iterates over a copy because ticking shots can spawn or remove entities. The given
        // Monarch is skipped here since it has already ticked.
        for (Entity entity : List.copyOf(level.entities))
            if (entity instanceof MonarchProjectileEntity || entity instanceof MonarchEntity && entity != monarch) entity.tick();
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        return level.entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Reads the field as declared on owner, so inherited fields such as xpReward must be looked up
     * on Mob.class.
     */
    private static Object field(Class<?> owner, Object of, String name) throws Exception {
        var field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /**
     * Any tag check returns true only for the given tag and every key check returns false, so
     * immunity can be tested by tag without registering a damage type.
     */
    private static DamageSource tagged(TagKey<DamageType> tag) {
        return new DamageSource(new Holder<DamageType>() {
            @Override public DamageType value() { return new DamageType("tagged"); }
            @Override public boolean is(ResourceKey<DamageType> key) { return false; }
            @Override public boolean is(TagKey<DamageType> other) { return other.equals(tag); }
        });
    }

    @Test
    void theOpeningRisesFiresThreeSummonsThatLandAsSculkersThenDivesIntoClaws() {
        // A creative player stands nearer, at 2.5, yet the target must be the Victim at 8.5, so
        // the creative player is passed over.
        player(level, 2.5, 0.5).getAbilities().instabuild = true;
        Victim player = player(level, 8.5, 0.5);
        MonarchEntity monarch = monarch();
        List<Integer> actions = new ArrayList<>();
        Set<MonarchProjectileEntity> shots = new HashSet<>();
        double peak = 0;
        List<Mob> landed = List.of();
        // Over 140 ticks, actions keeps each change of action in order, peak the highest y
        // reached, and landed the summoned sculkers present on the first tick of DIVE_WINDUP.
        for (int i = 0; i < 140; i++) {
            run(monarch);
            if (actions.isEmpty() || actions.get(actions.size() - 1) != monarch.action()) actions.add(monarch.action());
            shots.addAll(all(MonarchProjectileEntity.class));
            peak = Math.max(peak, monarch.getY());
            if (monarch.action() == MonarchEntity.DIVE_WINDUP && landed.isEmpty())
                landed = level.entities.stream().filter(e -> e instanceof StalkerEntity || e instanceof ScavengerEntity).map(Mob.class::cast).toList();
        }
        assertSame(player, monarch.getTarget());
        assertEquals(List.of(MonarchEntity.OPENING_RISE, MonarchEntity.OPENING_VOLLEY, MonarchEntity.DIVE_WINDUP, MonarchEntity.DIVE,
                MonarchEntity.MELEE), actions);
        // The rise peaks about 10 blocks above the spawn height of 64.
        assertEquals(74.0, peak, 0.12);
        assertEquals(3, shots.size());
        assertTrue(shots.stream().allMatch(MonarchProjectileEntity::isSummoning));
        assertEquals(3, landed.size());
        assertEquals(3, monarch.activeSummons());
        for (Mob sculker : landed) {
            assertSame(player, sculker.getTarget());
            assertTrue(sculker.isPersistenceRequired());
        }
        assertEquals(3, player.hits.size());
        // The first blow may be anywhere from 2 to 10. It is followed by two blows of 8 that land
        // 4 ticks apart.
        assertEquals(6.0F, player.amounts.get(0), 4.0F);
        assertEquals(List.of(8.0F, 8.0F), player.amounts.subList(1, 3));
        assertEquals(4L, player.times.get(2) - player.times.get(1));
        assertTrue(player.hits.stream().allMatch(hit -> hit.getEntity() == monarch));
    }

    @Test
    void healthPhasesOnlyMoveUpAndSkippedOnesNeverRun() {
        player(level, 12.5, 0.5);
        MonarchEntity cycling = monarch();
        // Maximum health is 400, so 190 is 47.5 percent and starts CYCLE_RISE at once, and 80 is
        // 20 percent and starts RANGED on the ground with plain shots. Setting 280 afterwards
        // keeps RANGED, while 30 moves it on to MELEE. Because the 70 percent split was skipped,
        // no echo exists.
        cycling.setHealth(190.0F);
        run(cycling);
        assertEquals(MonarchEntity.CYCLE_RISE, cycling.action());
        cycling.discard();

        MonarchEntity monarch = monarch();
        monarch.setHealth(80.0F);
        run(monarch);
        assertEquals(MonarchEntity.RANGED, monarch.action());
        assertFalse(monarch.isFlying());
        assertFalse(all(MonarchProjectileEntity.class).isEmpty());
        assertTrue(all(MonarchProjectileEntity.class).stream().noneMatch(MonarchProjectileEntity::isSummoning));
        monarch.setHealth(280.0F);
        run(monarch);
        assertEquals(MonarchEntity.RANGED, monarch.action());
        monarch.setHealth(30.0F);
        run(monarch);
        assertEquals(MonarchEntity.MELEE, monarch.action());
        assertTrue(all(MonarchEntity.class).stream().noneMatch(MonarchEntity::isEcho));
    }

    /** A Monarch brought to 70% that has split and hovers while its echo fights. */
    private MonarchEntity[] split() {
        MonarchEntity monarch = monarch();
        // 280 of 400 is the 70 percent mark; the Monarch is run for up to 120 ticks until it
        // reaches ECHO_HOVER.
        monarch.setHealth(280.0F);
        for (int i = 0; i < 120 && monarch.action() != MonarchEntity.ECHO_HOVER; i++) run(monarch);
        assertEquals(MonarchEntity.ECHO_HOVER, monarch.action());
        List<MonarchEntity> echoes = all(MonarchEntity.class).stream().filter(MonarchEntity::isEcho).toList();
        assertEquals(1, echoes.size());
        return new MonarchEntity[] {monarch, echoes.get(0)};
    }

    @Test
    void theSplitSpawnsAnEchoWhoseDeathFreesItsParent() throws Exception {
        Victim player = player(level, 8.5, 0.5);
        MonarchEntity[] pair = split();
        MonarchEntity parent = pair[0], echo = pair[1];
        assertSame(ModEntities.MONARCH_ECHO, echo.getType());
        // The echo has 100 maximum health and gives no experience; it targets the player and
        // appears more than 2 blocks from its parent.
        assertEquals(100.0F, echo.getMaxHealth());
        assertEquals(0, field(Mob.class, echo, "xpReward"));
        assertSame(player, echo.getTarget());
        assertTrue(echo.position().distanceTo(parent.position()) > 2.0);
        run(parent);
        assertEquals(MonarchEntity.ECHO_HOVER, parent.action());
        // 200 damage is more than the echo's 100 health, so the parent's next tick moves it from
        // ECHO_HOVER to ECHO_WAIT.
        echo.hurtServer(level, player.damageSources().playerAttack(player), 200.0F);
        run(parent);
        assertEquals(MonarchEntity.ECHO_WAIT, parent.action());
    }

    @Test
    void theParentsDeathKillsItsEchoLoadedOrUnloaded() {
        Victim player = player(level, 8.5, 0.5);
        MonarchEntity[] loaded = split();
        loaded[0].hurtServer(level, player.damageSources().playerAttack(player), 1000.0F);
        assertFalse(loaded[1].isAlive());

        MonarchEntity[] unloaded = split();
        // Removing the echo from level.entities leaves it out of the level while its parent dies.
        // The death is recorded in LINKS instead, and the echo dies on its first tick back, which
        // also deletes the entry.
        level.entities.remove(unloaded[1]);
        unloaded[0].hurtServer(level, player.damageSources().playerAttack(player), 1000.0F);
        assertTrue(server.getCommandStorage().get(LINKS).getBooleanOr(unloaded[0].getUUID().toString(), false));
        assertTrue(unloaded[1].isAlive());
        level.entities.add(unloaded[1]);
        unloaded[1].tick();
        assertFalse(unloaded[1].isAlive());
        assertFalse(server.getCommandStorage().get(LINKS).contains(unloaded[0].getUUID().toString()));
    }

    @Test
    void theBossBarImmunitiesPersistenceAndExperience() throws Exception {
        // Player distance does not matter to the bar: startSeenByPlayer adds even a player 200
        // blocks away, and stopSeenByPlayer removes them.
        Victim player = player(level, 200.5, 0.5);
        MonarchEntity monarch = monarch();
        ServerBossEvent bar = (ServerBossEvent) field(MonarchEntity.class, monarch, "boss");
        monarch.startSeenByPlayer(player);
        assertEquals(List.of(player), bar.getPlayers());
        assertEquals(BossEvent.BossBarColor.WHITE, bar.getColor());
        monarch.stopSeenByPlayer(player);
        assertTrue(bar.getPlayers().isEmpty());

        // Fire, fall, magic and indirect magic are each refused with false, so health stays at the
        // full 400.
        for (DamageSource source : List.of(tagged(DamageTypeTags.IS_FIRE), tagged(DamageTypeTags.IS_FALL), monarch.damageSources().magic(),
                monarch.damageSources().indirectMagic(player, player)))
            assertFalse(monarch.hurtServer(level, source, 10.0F));
        assertEquals(400.0F, monarch.getHealth());
        assertTrue(monarch.fireImmune());
        assertFalse(monarch.addEffect(new MobEffectInstance(MobEffects.POISON, 100)));
        // After 100 damage, health is 300 of 400, and the bar shows 0.75 after the next tick.
        assertTrue(monarch.hurtServer(level, player.damageSources().playerAttack(player), 100.0F));
        monarch.tick();
        assertEquals(0.75F, bar.getProgress(), 1.0E-6);

        monarch.checkDespawn();
        assertFalse(monarch.isRemoved());
        // checkDespawn leaves the boss in the level, and killing it is worth 441 experience.
        assertEquals(441, field(Mob.class, monarch, "xpReward"));
    }

    @Test
    void halfOfArrowsAreSentBackAndOtherShotsNever() {
        MonarchEntity monarch = monarch();
        // An anonymous arrow built with the player entity type cast to a raw type. Over 200 tries,
        // between 70 and 130 must be reversed, around the 100 that half would give.
        @SuppressWarnings({"unchecked", "rawtypes"})
        AbstractArrow arrow = new AbstractArrow((EntityType) EntityType.PLAYER, level) {};
        int reversed = 0;
        for (int i = 0; i < 200; i++) if (monarch.deflection(arrow) == ProjectileDeflection.REVERSE) reversed++;
        assertTrue(reversed > 70 && reversed < 130, "reversed " + reversed);
        // A Monarch projectile is never reversed, and neither is anything once the Monarch's
        // health is 0.
        assertSame(ProjectileDeflection.NONE, monarch.deflection(ModEntities.MONARCH_EXPLOSION_PROJECTILE.create(level)));
        monarch.setHealth(0.0F);
        assertSame(ProjectileDeflection.NONE, monarch.deflection(arrow));
    }

    @Test
    void onlyTheParentsDeathSoundReachesEveryPlayerOnce() {
        // far stands in another dimension, so the death sound must reach players outside the
        // boss's own level.
        ServerLevel elsewhere = server.levels.values().stream().filter(other -> other != level).findFirst().orElseThrow();
        Victim near = player(level, 8.5, 0.5), far = player(elsewhere, 40.5, 9.5);
        MonarchEntity[] pair = split();
        // The echo's death sends no packet. The parent's death sends each player one sound packet
        // at their own x and eye height, even though die is called again after the lethal hit.
        pair[1].hurtServer(level, near.damageSources().playerAttack(near), 200.0F);
        assertTrue(near.connection.sent.isEmpty());
        pair[0].hurtServer(level, near.damageSources().playerAttack(near), 1000.0F);
        pair[0].die(near.damageSources().playerAttack(near));
        for (Victim player : List.of(near, far)) {
            assertEquals(1, player.connection.sent.size());
            ClientboundSoundPacket sound = assertInstanceOf(ClientboundSoundPacket.class, player.connection.sent.get(0));
            assertSame(ModSounds.MONARCH_DEATH, sound.sound().value());
            assertEquals(player.getX(), sound.x());
            assertEquals(player.getEyeY(), sound.y());
        }
    }

    @Test
    void theFightStateSurvivesASaveAndOldSpeedsMoveToTheNewOne() {
        player(level, 8.5, 0.5);
        MonarchEntity monarch = monarch();
        // The Monarch runs until its first summon shot, for at most 60 ticks, and is saved
        // mid-volley. The copy is loaded at y 74.
        for (int i = 0; i < 60 && monarch.activeSummons() < 1; i++) run(monarch);
        TagValueStorage saved = new TagValueStorage(new CompoundTag());
        monarch.saveWithoutId(saved);
        monarch.discard();
        MonarchEntity loaded = spawn(ModEntities.MONARCH.create(level), 0.5, 74, 0.5);
        // A base speed of 0.31 set before loading reads 0.27 afterwards, and the volley resumes
        // from one summon to two within 18 ticks.
        loaded.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.31);
        loaded.load(saved);
        assertEquals(MonarchEntity.OPENING_VOLLEY, loaded.action());
        assertEquals(1, loaded.activeSummons());
        assertEquals(0.27, loaded.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
        for (int i = 0; i < 18 && loaded.activeSummons() < 2; i++) run(loaded);
        assertEquals(2, loaded.activeSummons());

        // An unknown action number 99 loads as MELEE, and the base speed of 0.3 set before loading
        // is kept.
        saved.putInt("MonarchAction", 99);
        MonarchEntity broken = spawn(ModEntities.MONARCH.create(level), 0.5, 64, 0.5);
        broken.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.3);
        broken.load(saved);
        assertEquals(MonarchEntity.MELEE, broken.action());
        assertEquals(0.3, broken.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
    }

    @Test
    void anExplosionHurtsAndPushesWithinThreeBlocksInTheOpenOnly() {
        MonarchEntity monarch = spawn(ModEntities.MONARCH.create(level), 0.5, 80, 0.5);
        // open is 2 blocks east of the blast point at (0.5, 64, 0.5). sheltered is on the west
        // side behind a stone column at x -1, and distant is 3.5 blocks south. The Stalker ally
        // stands 1.5 blocks away.
        Victim open = player(level, 2.5, 0.5), sheltered = player(level, -2.0, 0.5), distant = player(level, 0.5, 4.0);
        StalkerEntity ally = spawn(ModEntities.STALKER.create(level), 0.5, 64, 2.0);
        for (int y = 64; y <= 66; y++) level.setBlock(new BlockPos(-1, y, 0), Blocks.STONE.defaultBlockState(), 3);
        MonarchProjectileEntity shot = spawn(ModEntities.MONARCH_EXPLOSION_PROJECTILE.create(level), 0.5, 66, 0.5);
        // The shot starts at y 66 aimed down at y 60, so it bursts on the floor at y 64 within its
        // 10 ticks.
        shot.launch(monarch, new Vec3(0.5, 60, 0.5));
        for (int i = 0; i < 10 && !shot.isRemoved(); i++) shot.tick();
        assertTrue(shot.isRemoved());
        assertEquals(1, open.hits.size());
        assertTrue(open.hits.get(0).is(DamageTypes.INDIRECT_MAGIC));
        assertSame(monarch, open.hits.get(0).getEntity());
        double distance = open.getBoundingBox().getCenter().distanceTo(new Vec3(0.5, 64, 0.5));
        // Damage falls off linearly from 12 at the blast point to 4 at 3 blocks, measured from the
        // bounding-box centre. For example, a distance of 2 gives 4 + 8 × 1/3, about 6.67.
        assertEquals(4.0 + 8.0 * (1.0 - distance / 3.0), open.amounts.get(0), 1.0E-3);
        // The push moves the open player away from the blast along +x at more than 0.5 per tick,
        // and the allied Stalker takes no damage.
        assertTrue(open.getDeltaMovement().x > 0.5);
        assertTrue(sheltered.hits.isEmpty());
        assertTrue(distant.hits.isEmpty());
        assertEquals(ally.getMaxHealth(), ally.getHealth());
    }

    @Test
    void shotsEndAfterThreeHundredTicksOnPeacefulOrWithTheirOwnerAndASummonReportsItsFailure() {
        player(level, 8.5, 0.5);
        MonarchEntity monarch = monarch();
        MonarchProjectileEntity lost = spawn(ModEntities.MONARCH_EXPLOSION_PROJECTILE.create(level), 0.5, 100, 0.5);
        // A shot launched upward into open air survives 300 ticks and is removed on its 301st.
        lost.launch(monarch, new Vec3(0.5, 200, 0.5));
        for (int i = 0; i < 300; i++) lost.tick();
        assertFalse(lost.isRemoved());
        lost.tick();
        assertTrue(lost.isRemoved());

        for (int i = 0; i < 60 && monarch.activeSummons() < 1; i++) run(monarch);
        MonarchProjectileEntity summon = all(MonarchProjectileEntity.class).get(0);
        // On PEACEFUL, the summon shot is removed on its next tick and the Monarch's count of
        // active summons drops back to 0.
        level.difficulty = Difficulty.PEACEFUL;
        summon.tick();
        assertTrue(summon.isRemoved());
        assertEquals(0, monarch.activeSummons());
        level.difficulty = Difficulty.NORMAL;

        // A summon shot whose owner has 0 health is removed on its next tick.
        MonarchProjectileEntity orphan = spawn(ModEntities.MONARCH_SUMMON_PROJECTILE.create(level), 0.5, 100, 0.5);
        orphan.launch(monarch, new Vec3(0.5, 200, 0.5));
        orphan.tick();
        monarch.setHealth(0.0F);
        orphan.tick();
        assertTrue(orphan.isRemoved());
    }

    @Test
    void theNavigationSkipsToTheFarthestNearNodeItCanWalkStraightTo() {
        MonarchEntity monarch = monarch();
        MonarchNavigation navigation = assertInstanceOf(MonarchNavigation.class, monarch.getNavigation());
        // line runs straight along x from 0 to 12. After the first node, zigzag alternates between
        // x 1 and 2.
        List<Node> line = new ArrayList<>(), zigzag = new ArrayList<>();
        for (int i = 0; i <= 12; i++) {
            line.add(new Node(i, 64, 0));
            zigzag.add(new Node(i == 0 ? 0 : 1 + i % 2, 64, 0));
        }
        // On one tick, the straight path advances to node 7 and the zigzag to node 9. A stone wall
        // at x 5, from y 64 to 69, holds the straight path back to node 3.
        assertEquals(7, follow(navigation, line));
        assertEquals(9, follow(navigation, zigzag));
        for (int y = 64; y <= 69; y++) level.setBlock(new BlockPos(5, y, 0), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(3, follow(navigation, line));
    }

    /**
     * Builds a path whose target is the last node, starts it at speed 1, ticks the navigation once
     * and returns the index of the next node to reach.
     */
    private static int follow(MonarchNavigation navigation, List<Node> nodes) {
        Path path = new Path(nodes, nodes.get(nodes.size() - 1).asBlockPos(), true);
        navigation.moveTo(path, 1.0);
        navigation.tick();
        return path.getNextNodeIndex();
    }
}
