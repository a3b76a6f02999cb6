/*
 * Drives stalkers, scavengers and scavenger shots on a wide stone floor at y 63, ticking each
 * entity directly and checking attack timing, damage types, knockback, movement and hover height.
 * Victim is a player that records every hit. Tests read attack timing from the attacker's
 * tickCount stored with each hit, and knockback from the speed the hit leaves behind.
 * rootedStalker zeroes movement speed, so only the stalker's attack and dash logic moves it. The
 * final test invokes a private splash method on Entity and reads two private Entity fields by
 * reflection to check ichor surface detection.
 */
package evvomex.thesift.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.particle.ModParticles;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StalkerScavengerTest {
    /**
     * Damage type key the_sift:stalker_followup, used to tell the second claw apart from a plain
     * mob attack.
     */
    private static final ResourceKey<DamageType> FOLLOWUP = ResourceKey.create(Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("the_sift", "stalker_followup"));
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.overworld();
        level.blocks.clear();
        level.entities.clear();
        // Floor from x -40 to 40 and z -6 to 6, wide enough for dashes, scavenger retreats and the
        // ichor and water test blocks at x ±30.
        for (int x = -40; x <= 40; x++)
            for (int z = -6; z <= 6; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void tearDown() {
        // All three are cleared, so nothing spawned or placed here carries into the next test.
        server.players.clear();
        level.blocks.clear();
        level.entities.clear();
    }

    /** A player that notes each blow: the attacker's tick, the source, the knockback from rest and whether it was taken. */
    private static final class Victim extends ServerPlayer {
        final List<Object[]> hits = new ArrayList<>();
        boolean refuseNext;

        Victim(ServerLevel level) { super(level); }

        @Override
        public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
            setDeltaMovement(Vec3.ZERO);
            // When refuseNext is set, super.hurtServer is skipped and the hit is still logged with
            // taken false; the flag clears after a single call, so only one blow is refused.
            boolean taken = !refuseNext && super.hurtServer(level, source, amount);
            refuseNext = false;
            // Reads source.getEntity() directly, so every damage source that reaches a Victim here
            // must carry an attacking entity.
            hits.add(new Object[] {source.getEntity().tickCount, source, getDeltaMovement().horizontalDistance(), taken});
            return taken;
        }
    }

    private <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    private Victim victim(double x, double z) {
        // Victims are added to the level but not to server.players.
        return spawn(new Victim(level), x, 64, z);
    }

    private StalkerEntity rootedStalker() {
        StalkerEntity stalker = spawn(ModEntities.STALKER.create(level), 0.5, 64, 0.5);
        // Zero base speed keeps the stalker at its spawn point so the victim stays exactly one
        // block away.
        stalker.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        return stalker;
    }

    /**
     * Ticks only this entity and leaves the level clock alone.
     */
    private static void tick(Entity entity, int ticks) {
        for (int i = 0; i < ticks; i++) entity.tick();
    }

    @Test
    void aStalkerClawsTwiceInEightTicksTheFirstCutSoftlyTheSecondAsAFollowup() {
        // The victim stands one block east of the stalker, inside claw reach.
        Victim victim = victim(1.5, 0.5);
        StalkerEntity stalker = rootedStalker();
        tick(stalker, 12);
        assertSame(victim, stalker.getTarget());
        assertEquals(2, victim.hits.size());
        Object[] first = victim.hits.get(0), second = victim.hits.get(1);
        // The two claws land 4 ticks apart. The first is a mob attack whose knockback is 0.12, and
        // the second is the followup type with knockback 0.4.
        assertEquals(4, (int) second[0] - (int) first[0]);
        assertTrue(((DamageSource) first[1]).is(DamageTypes.MOB_ATTACK));
        assertEquals(0.12, (double) first[2], 1.0E-9);
        assertTrue(((DamageSource) second[1]).is(FOLLOWUP));
        assertEquals(0.4, (double) second[2], 1.0E-9);
        // Called after the combo with strength 0.4, it returns 0.4 unchanged, unlike the 0.12 the
        // first claw got inside the combo.
        assertEquals(0.4, StalkerEntity.firstClawKnockbackStrength(victim, 0.4));
        tick(stalker, 30);
        assertEquals(4, victim.hits.size());
        // The next combo starts 30 ticks after the first claw, bringing the total to four hits.
        assertEquals(30, (int) victim.hits.get(2)[0] - (int) first[0]);
    }

    @Test
    void aMissedOpeningLeavesTheSecondCutAnOrdinaryBlowAndAVictimOutOfReachIsSpared() {
        Victim victim = victim(1.5, 0.5);
        StalkerEntity stalker = rootedStalker();
        // The opening claw is refused, so the second claw falls back to a plain mob attack instead
        // of the followup type.
        victim.refuseNext = true;
        tick(stalker, 12);
        assertFalse((boolean) victim.hits.get(0)[3]);
        assertTrue(((DamageSource) victim.hits.get(1)[1]).is(DamageTypes.MOB_ATTACK));
        tick(stalker, 19);
        // Two blocks away after 31 ticks, the victim takes no further hits in the next ten ticks,
        // so reach is rechecked before each combo.
        victim.setPos(2.5, 64, 0.5);
        tick(stalker, 10);
        assertEquals(2, victim.hits.size());
    }

    @Test
    void aHealthyStalkerDashesInOverFloorAndAHurtOneDashesAwayAfterItsCombo() {
        Victim far = victim(5.5, 0.5);
        // A gap at x 2 in the floor between the stalker and a victim five blocks away stops the
        // dash.
        level.blocks.remove(new BlockPos(2, 63, 0));
        StalkerEntity blocked = spawn(ModEntities.STALKER.create(level), 0.5, 64, 0.5);
        blocked.tick();
        assertFalse(blocked.isDashing());
        blocked.discard();
        level.setBlock(new BlockPos(2, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        StalkerEntity stalker = spawn(ModEntities.STALKER.create(level), 0.5, 64, 0.5);
        stalker.tick();
        assertTrue(stalker.isDashing());
        // With the floor restored the stalker dashes east at 0.85 × 0.5 = 0.425 per tick, turned
        // to yaw −90 toward +x; the dash is over within 7 more ticks.
        assertEquals(0.85 * 0.5, stalker.getDeltaMovement().x, 1.0E-9);
        assertEquals(-90.0F, stalker.getYRot(), 1.0E-3);
        tick(stalker, 7);
        assertFalse(stalker.isDashing());
        far.discard();

        Victim near = victim(1.5, 0.5);
        StalkerEntity hurt = rootedStalker();
        // At LOW_HEALTH the rooted stalker still lands its two claws within 9 ticks and then
        // dashes west, away from the victim, faster than 0.4 per tick.
        hurt.setHealth(StalkerEntity.LOW_HEALTH);
        tick(hurt, 9);
        assertEquals(2, near.hits.size());
        assertTrue(hurt.isDashing());
        assertTrue(hurt.getDeltaMovement().x < -0.4);
    }

    @Test
    void aScavengerHoversOverGroundAndFluid() {
        // Water pool at x 20 to 24 replacing the floor, so one scavenger hovers over fluid while
        // the other hovers over stone.
        for (int x = 20; x <= 24; x++)
            for (int z = -2; z <= 2; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.WATER.defaultBlockState(), 3);
        ScavengerEntity overGround = spawn(ModEntities.SCAVENGER.create(level), -20.5, 67, 0.5);
        ScavengerEntity overWater = spawn(ModEntities.SCAVENGER.create(level), 22.5, 66, 0.5);
        for (int i = 0; i < 300; i++) {
            overGround.tick();
            overWater.tick();
        }
        // After 300 ticks both settle HOVER_HEIGHT above y 64; the water case gets a looser 0.15
        // tolerance.
        assertEquals(64 + ScavengerEntity.HOVER_HEIGHT, overGround.getY(), 0.1);
        assertEquals(64 + ScavengerEntity.HOVER_HEIGHT, overWater.getY(), 0.15);
    }

    @Test
    void aScavengerKeepsSixToFourteenBlocksAway() {
        ScavengerEntity scavenger = spawn(ModEntities.SCAVENGER.create(level), 0.5, 64.8, 0.5);
        // The player starts 4 blocks away, inside the band, so the first phase tests retreating.
        ServerPlayer player = victim(4.5, 0.5);
        tick(scavenger, 60);
        double near = Math.sqrt(scavenger.distanceToSqr(player));
        assertTrue(near >= 6 && near <= 14, "retreated to " + near);
        // Moving the player 24 blocks past the scavenger checks that it closes back into the 6 to
        // 14 block band.
        player.setPos(scavenger.getX() + 24, 64, 0.5);
        tick(scavenger, 80);
        double far = Math.sqrt(scavenger.distanceToSqr(player));
        assertTrue(far >= 6 && far <= 14, "closed in to " + far);
    }

    @Test
    void aScavengerFiresAHomingShotThatHitsOrCanBeShotDown() {
        ScavengerEntity scavenger = spawn(ModEntities.SCAVENGER.create(level), 0.5, 64.8, 0.5);
        Victim player = victim(10.5, 0.5);
        ScavengerProjectileEntity shot = null;
        // Ticks the scavenger up to 40 times until its first shot shows up in the level.
        for (int i = 0; i < 40 && shot == null; i++) {
            scavenger.tick();
            shot = level.entities.stream().filter(ScavengerProjectileEntity.class::isInstance)
                    .map(ScavengerProjectileEntity.class::cast).findFirst().orElse(null);
        }
        assertNotNull(shot);
        assertSame(scavenger, shot.getOwner());
        // The player steps 3 blocks sideways after launch, so the hit depends on the shot turning
        // toward them.
        player.setPos(10.5, 64, 3.5);
        for (int i = 0; i < 100 && !shot.isRemoved(); i++) shot.tick();
        assertEquals(1, player.hits.size());
        assertSame(shot, ((DamageSource) player.hits.get(0)[1]).getDirectEntity());
        // Exactly one hit, dealt by the shot itself as direct entity and taken by the player.
        assertTrue((boolean) player.hits.get(0)[3]);

        ScavengerProjectileEntity second = spawn(ModEntities.SCAVENGER_PROJECTILE.create(level), 2.5, 66, 0.5);
        second.launch(scavenger, player);
        // One player hit destroys a shot; once it is removed, a further hit reports false.
        assertTrue(second.hurtServer(level, player.damageSources().playerAttack(player), 1.0F));
        assertTrue(second.isRemoved());
        assertFalse(second.hurtServer(level, player.damageSources().playerAttack(player), 1.0F));
    }

    @Test
    void aShotVanishesWhenItsTargetTurnsCreativeAndAfterTwoHundredTicks() {
        ScavengerEntity scavenger = spawn(ModEntities.SCAVENGER.create(level), 0.5, 64.8, 0.5);
        ServerPlayer player = victim(30.5, 0.5);
        ScavengerProjectileEntity shot = spawn(ModEntities.SCAVENGER_PROJECTILE.create(level), 2.5, 66, 0.5);
        shot.launch(scavenger, player);
        // Turning the target creative makes the shot vanish on its next tick.
        player.getAbilities().instabuild = true;
        shot.tick();
        assertTrue(shot.isRemoved());
        ScavengerProjectileEntity lost = spawn(ModEntities.SCAVENGER_PROJECTILE.create(level), 2.5, 80, 0.5);
        // A shot with no target and a slight upward drift lasts 200 ticks and is removed on the
        // 201st.
        lost.setDeltaMovement(0, 0.01, 0);
        tick(lost, 200);
        assertFalse(lost.isRemoved());
        lost.tick();
        assertTrue(lost.isRemoved());
    }

    @Test
    void aScavengerSplashingInIchorFindsTheIchorSurface() throws Exception {
        level.setBlock(new BlockPos(30, 63, 0), ModFluids.ICHOR_BLOCK.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-30, 63, 0), Blocks.WATER.defaultBlockState(), 3);
        // Both scavengers start at y 63.2, inside their fluid block, so the splash runs with them
        // submerged.
        ScavengerEntity inIchor = spawn(ModEntities.SCAVENGER.create(level), 30.5, 63.2, 0.5);
        ScavengerEntity inWater = spawn(ModEntities.SCAVENGER.create(level), -29.5, 63.2, 0.5);
        // doWaterSplashEffect is private on Entity, so it is opened by reflection and called on
        // each scavenger once.
        var splash = Entity.class.getDeclaredMethod("doWaterSplashEffect");
        splash.setAccessible(true);
        splash.invoke(inIchor);
        splash.invoke(inWater);
        float height = level.getFluidState(new BlockPos(30, 63, 0)).getHeight(level, new BlockPos(30, 63, 0));
        assertEquals(true, field(inIchor, "theSift$ichorSplash"));
        // In ichor the recorded surface is the block base 63 plus the ichor fluid height there. In
        // water the flag stays false and the surface is just the entity's own y, 63.2.
        assertEquals(63 + height, (double) field(inIchor, "theSift$splashSurface"), 1.0E-6);
        assertEquals(false, field(inWater, "theSift$ichorSplash"));
        assertEquals(63.2, (double) field(inWater, "theSift$splashSurface"), 1.0E-6);
        // The bubble and splash particles must also be registered under the_sift ids matching the
        // ModParticles instances.
        assertSame(ModParticles.ICHOR_BUBBLE, BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.fromNamespaceAndPath("the_sift", "ichor_bubble")));
        assertSame(ModParticles.ICHOR_SPLASH, BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.fromNamespaceAndPath("the_sift", "ichor_splash")));
    }

    private static Object field(Entity entity, String name) throws Exception {
        // Looks the field up on Entity itself, not on a subclass, and opens it for reading.
        var field = Entity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(entity);
    }
}
