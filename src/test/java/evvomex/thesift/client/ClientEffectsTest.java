/*
 * Client-side tests for ichor rendering, ichor particles and entity sounds, run on the Minecraft
 * singleton's client level once SiftHost has started. setUp clears the level, particle engine and
 * sound manager, saves the clock, game time and camera entity, and installs a fresh LocalPlayer as
 * the camera. tearDown restores those values and clears again. Render tests capture vertices
 * through a recording VertexConsumer. Particle tests tick spawned particles until they die and
 * check position, age and lifetime. Sound tests move the camera and tick entities or the sound
 * manager, then inspect what the sound manager reports as playing.
 */
package evvomex.thesift.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.entity.IchorCauldronBlockEntity;
import evvomex.thesift.client.particle.IchorSoulParticle;
import evvomex.thesift.client.render.IchorCauldronRenderer;
import evvomex.thesift.client.sound.MonarchProjectileSound;
import evvomex.thesift.client.sound.ScavengerProjectileSound;
import evvomex.thesift.client.sound.SingerTransitionSound;
import evvomex.thesift.enchantment.SoulAbsorption;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.entity.SingerEntity;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.particle.ModParticles;
import evvomex.thesift.sound.ModSounds;

import host.SiftHost;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandler;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.SimpleFluidRenderHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BubbleParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SpellParticle;
import net.minecraft.client.particle.SplashParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.FluidRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientEffectsTest {
    /**
     * Fixed random source: nextInt gives 0, nextBoolean gives false and the float and double draws
     * give 0.5. This makes animateTick's particle choices and spawn offsets deterministic.
     */
    private static final RandomSource ALWAYS = new RandomSource() {
        @Override public int nextInt(int bound) { return 0; }
        @Override public boolean nextBoolean() { return false; }
        @Override public float nextFloat() { return 0.5F; }
        @Override public double nextDouble() { return 0.5; }
        @Override public long nextLong() { return 0; }
    };
    private Minecraft minecraft;
    private ClientLevel level;
    private SoundManager sounds;
    private Entity previousCamera;
    private LocalPlayer camera;
    /**
     * Saved because tests change both: the surface-soul test sets clockTime and the singer test
     * advances gameTime.
     */
    private long clockTime, gameTime;

    @BeforeEach
    void setUp() throws Exception {
        SiftHost.start();
        minecraft = Minecraft.getInstance();
        level = minecraft.level;
        sounds = minecraft.getSoundManager();
        clear();
        clockTime = level.clockTime;
        gameTime = level.gameTime;
        previousCamera = minecraft.cameraEntity;
        minecraft.cameraEntity = camera = new LocalPlayer(level);
    }

    @AfterEach
    void tearDown() {
        minecraft.cameraEntity = previousCamera;
        // Restored because the level-change test temporarily swaps in a Nether client level.
        minecraft.level = level;
        level.clockTime = clockTime;
        level.gameTime = gameTime;
        clear();
    }

    /**
     * Runs before and after each test, so no blocks, entities, particles or playing sounds carry
     * over between tests.
     */
    private void clear() {
        level.blocks.clear();
        level.entities.clear();
        level.particles.clear();
        minecraft.particleEngine.particles.clear();
        sounds.playing().forEach(sounds::stop);
    }

    /**
     * Records each vertex as {x, y, z, u, v}. setUv writes into the most recently added vertex, so
     * it must follow addVertex. Colour, overlay, light and normal are ignored.
     */
    private static final class Buffer implements VertexConsumer {
        final List<float[]> vertices = new ArrayList<>();

        @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { vertices.add(new float[] {x, y, z, 0, 0}); return this; }
        @Override public VertexConsumer setUv(float u, float v) { vertices.get(vertices.size() - 1)[3] = u; vertices.get(vertices.size() - 1)[4] = v; return this; }
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }

    /**
     * xd and yd fill the provider's first two velocity slots and zd is always 0. The body-soul
     * test passes an entity id and 1 through these slots.
     */
    private Particle spawn(SimpleParticleType type, double x, double y, double z, double xd, double yd) {
        return minecraft.particleEngine.createParticle(level, type, x, y, z, xd, yd, 0);
    }

    /**
     * Ticks the particle until it dies, at most 1000 times so a particle that never dies cannot
     * hang the test. It also tracks the highest Y reached, updating after each tick.
     */
    private static double live(Particle particle) {
        double top = particle.getY();
        for (int i = 0; i < 1000 && particle.isAlive(); i++, top = Math.max(top, particle.getY())) particle.tick();
        return top;
    }

    private void ichor(int x, int y, int z) { level.setBlock(new BlockPos(x, y, z), ModFluids.ICHOR_BLOCK.defaultBlockState(), 3); }

    @Test
    void theCauldronSurfaceSitsAtItsFillLevelWithBlockTiledUvs() {
        IchorCauldronRenderer renderer = assertInstanceOf(IchorCauldronRenderer.class,
                BlockEntityRenderers.PROVIDERS.get(ModBlocks.ICHOR_CAULDRON_BLOCK_ENTITY).create(new BlockEntityRendererProvider.Context()));
        for (int fill = 1; fill <= 3; fill++) {
            IchorCauldronBlockEntity cauldron = new IchorCauldronBlockEntity(new BlockPos(-3, 64, 5),
                    ModBlocks.ICHOR_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, fill));
            IchorCauldronRenderer.State state = renderer.createRenderState();
            renderer.extractRenderState(cauldron, state, 0.0F, Vec3.ZERO, null);
            Buffer buffer = new Buffer();
            // The collector ignores the render type and draws every geometry into the one buffer.
            renderer.submit(state, new PoseStack(), (poses, type, geometry) -> geometry.render(poses.last(), buffer), new CameraRenderState());
            // One flat quad of four vertices for each fill level.
            assertEquals(4, buffer.vertices.size());
            for (float[] vertex : buffer.vertices) {
                // Surface height is (6 + 3*fill)/16: fill 1 gives 9/16 and fill 3 gives 15/16.
                assertEquals((6 + 3 * fill) / 16.0F, vertex[1], 1e-6);
                // UVs follow the block's world position modulo 16. At x=-3, floorMod(-3, 16) = 13,
                // so local x 0..1 maps u to 13/16..14/16. z=5 maps v to 5/16..6/16.
                assertEquals((13 + vertex[0]) / 16.0F, vertex[3], 1e-6);
                assertEquals((5 + vertex[2]) / 16.0F, vertex[4], 1e-6);
            }
        }
    }

    /**
     * Every block is drawn into one shared buffer, and each layer the renderer asks for is added
     * to layers, once per call.
     */
    private List<float[]> tesselate(List<ChunkSectionLayer> layers, BlockPos... blocks) {
        Buffer buffer = new Buffer();
        for (BlockPos pos : blocks)
            new FluidRenderer().tesselate(level, pos, layer -> { layers.add(layer); return buffer; }, level.getBlockState(pos), level.getFluidState(pos));
        return buffer.vertices;
    }

    @Test
    void ichorFluidUvsRunOnAcrossNeighboursAndNegativeCoordinates() {
        FluidRenderHandler handler = FluidRenderHandlerRegistry.INSTANCE.get(ModFluids.ICHOR);
        assertSame(handler, FluidRenderHandlerRegistry.INSTANCE.get(ModFluids.FLOWING_ICHOR));
        ichor(-2, 64, 5);
        ichor(-1, 64, 5);
        List<ChunkSectionLayer> layers = new ArrayList<>();
        List<float[]> vertices = tesselate(layers, new BlockPos(-2, 64, 5), new BlockPos(-1, 64, 5));
        assertEquals(List.of(ChunkSectionLayer.TRANSLUCENT, ChunkSectionLayer.TRANSLUCENT), layers);
        // Two adjacent ichor blocks are expected to produce eight quads of four vertices each.
        assertEquals(4 * (2 + 6), vertices.size());
        Map<List<Object>, float[]> seen = new HashMap<>();
        for (int quad = 0; quad < vertices.size(); quad += 4) {
            // A quad counts as flat when its first and third vertices share a Y. This keeps flat
            // and side quads apart when their corners coincide.
            boolean top = vertices.get(quad)[1] == vertices.get(quad + 2)[1];
            for (float[] vertex : vertices.subList(quad, quad + 4)) {
                // The first vertex at each position, per quad kind, is the reference. Any later
                // vertex at the same spot must carry the same UV, so the texture runs on across
                // the x=-2/x=-1 edge without a seam.
                float[] first = seen.putIfAbsent(List.of(top, vertex[0], vertex[1], vertex[2]), vertex);
                if (first == null) continue;
                assertEquals(first[3], vertex[3], 1e-5, "u at " + vertex[0] + "," + vertex[1] + "," + vertex[2]);
                assertEquals(first[4], vertex[4], 1e-5, "v at " + vertex[0] + "," + vertex[1] + "," + vertex[2]);
            }
        }
        // The first vertex belongs to x=-2, and floorMod(-2, 16) = 14 gives u = 14/16.
        assertEquals(14 / 16.0F, vertices.get(0)[3], 1e-6);

        // With the vanilla water handler the first u drops to 0, so the world-tiled UVs come from
        // ichor's own handler. The finally block re-registers the original handler for later
        // tests.
        FluidRenderHandlerRegistry.INSTANCE.register(ModFluids.ICHOR, new SimpleFluidRenderHandler(
                Identifier.fromNamespaceAndPath("minecraft", "block/water_still"), Identifier.fromNamespaceAndPath("minecraft", "block/water_flow")));
        try {
            assertEquals(0.0F, tesselate(new ArrayList<>(), new BlockPos(-2, 64, 5)).get(0)[3]);
        } finally {
            FluidRenderHandlerRegistry.INSTANCE.register(ModFluids.ICHOR, handler);
        }
    }

    @Test
    void eachParticleTypeIsMadeByItsProvider() {
        Map<SimpleParticleType, Class<?>> made = Map.of(ModParticles.ICHOR_SOUL_SURFACE, IchorSoulParticle.class,
                ModParticles.ICHOR_SOUL_RISING, IchorSoulParticle.class, ModParticles.ICHOR_SOUL_BODY, IchorSoulParticle.class,
                ModParticles.ICHOR_BUBBLE, BubbleParticle.class, ModParticles.ICHOR_SPLASH, SplashParticle.class,
                ModParticles.POLLINATOR_DROOL, SpellParticle.class);
        // Each particle is spawned at the same point with zero velocity, and the exact class is
        // compared, not a subtype.
        made.forEach((type, kind) -> assertSame(kind, spawn(type, 0.5, 70, 0.5, 0, 0).getClass(), type.toString()));
    }

    @Test
    void surfaceSoulsCrossBetweenTheBanksAndLiveTwelveToNineHundredTicks() {
        level.clockTime = 14000;
        // A five-block row of ichor along x with the source in the middle. With ALWAYS,
        // animateTick emits exactly one surface soul and one rising soul.
        for (int x = 0; x < 5; x++) ichor(x, 64, 0);
        BlockPos source = new BlockPos(2, 64, 0);
        level.getFluidState(source).animateTick(level, source, ALWAYS);
        assertEquals(List.of(ModParticles.ICHOR_SOUL_SURFACE, ModParticles.ICHOR_SOUL_RISING), level.particles.stream().map(Level.Particle::options).toList());
        Particle soul = minecraft.particleEngine.particles.get(0);
        double west = soul.getX(), east = west;
        for (; soul.isAlive(); soul.tick()) east = Math.max(east, soul.getX());
        // The surface soul starts between 0.25 and 0.4 on x and reaches between 4.0 and 4.75
        // before dying, so it crosses from near the west end of the row to near the east end.
        assertTrue(west >= 0.25 && west < 0.4 && east > 4.0 && east <= 4.75, west + ".." + east);

        // A 129-block row around z=8 and a lone block at z=20. Lifetime depends on the ichor
        // around the spawn point: 900 ticks on the long row and 12 on the single block.
        for (int x = -64; x <= 64; x++) ichor(x, 64, 8);
        ichor(0, 64, 20);
        assertEquals(900, spawn(ModParticles.ICHOR_SOUL_SURFACE, 0.5, 64.5, 8.5, 0, 0).getLifetime());
        assertEquals(12, spawn(ModParticles.ICHOR_SOUL_SURFACE, 0.5, 64.5, 20.5, 0, 0).getLifetime());
    }

    @Test
    void risingSoulsClimbAtMostSixteenBlocksAndFadeOutUnderARoof() {
        double top = live(spawn(ModParticles.ICHOR_SOUL_RISING, 0.5, 70, 0.5, 0, 0));
        // Starting at y=70, the peak must lie above 80 and at most 86, no more than sixteen blocks
        // of climb.
        assertTrue(top > 80 && top <= 86, "rose to " + top);

        // A 9x9 stone roof at y=73 over the spawn column. The roofed soul must die below the roof
        // before age 40.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, 73, z), Blocks.STONE.defaultBlockState(), 3);
        Particle roofed = spawn(ModParticles.ICHOR_SOUL_RISING, 0.5, 70, 0.5, 0, 0);
        live(roofed);
        assertTrue(roofed.getY() < 73 && roofed.getAge() < 40, "age " + roofed.getAge());
    }

    @Test
    void absorbedSoulsVanishAtTheBodyAndCoastOnceTheTargetIsGone() {
        Entity cow = EntityTypes.COW.create(level);
        cow.setPos(0.5, 64, 0.5);
        level.addFreshEntity(cow);
        // The cow's entity id travels in the xd slot and 1 in the yd slot.
        Particle absorbed = spawn(ModParticles.ICHOR_SOUL_BODY, 0.5, 65, 0.5, cow.getId(), 1);
        live(absorbed);
        assertTrue(absorbed.getAge() < 50, "age " + absorbed.getAge());
        // The soul must die early, and its last position must lie within 0.2 of the cow's bounding
        // box.
        assertTrue(cow.getBoundingBox().inflate(0.2).contains(new Vec3(absorbed.getX(), absorbed.getY(), absorbed.getZ())));

        Particle orphan = spawn(ModParticles.ICHOR_SOUL_BODY, 0.5, 65, 0.5, cow.getId(), 1);
        // One tick while the cow exists, then the cow is discarded. The orphan must still live to
        // exactly age 12 and keep moving horizontally.
        orphan.tick();
        cow.discard();
        double x = orphan.getX(), z = orphan.getZ();
        live(orphan);
        assertEquals(12, orphan.getAge());
        assertTrue(orphan.getX() != x || orphan.getZ() != z);
    }

    private ItemStack chestplate(int absorption) {
        ItemStack stack = new ItemStack(Items.IRON_CHESTPLATE);
        stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(SoulAbsorption.KEY), absorption)));
        return stack;
    }

    @Test
    void aBodyInIchorShedsASoulEveryFourthTickButNoneAtAbsorptionOne() {
        ichor(0, 64, 0);
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 64, 0.5);
        level.addFreshEntity(player);
        // Absorption 0 means an empty chest slot. Over eight base ticks, levels 0 and 2 each shed
        // two body souls (one every fourth tick) and level 1 sheds none.
        for (int absorption : new int[] {0, 1, 2}) {
            player.setItemSlot(EquipmentSlot.CHEST, absorption == 0 ? ItemStack.EMPTY : chestplate(absorption));
            level.particles.clear();
            for (int i = 0; i < 8; i++) player.baseTick();
            assertEquals(absorption == 1 ? 0 : 2, level.particles.stream().filter(p -> p.options() == ModParticles.ICHOR_SOUL_BODY).count());
        }
        assertInstanceOf(IchorSoulParticle.class, minecraft.particleEngine.particles.get(0));
        // With the ichor gone, the same eight ticks shed nothing.
        level.setBlock(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState(), 3);
        level.particles.clear();
        for (int i = 0; i < 8; i++) player.baseTick();
        assertTrue(level.particles.isEmpty());
    }

    /**
     * Projectile at the origin and the camera on the x axis, so cameraX is the distance between
     * them. One tick lets the projectile decide whether to start its loop.
     */
    private Entity shoot(EntityType<?> type, double cameraX) {
        Entity projectile = type.create(level);
        projectile.setPos(0, 64, 0);
        camera.setPos(cameraX, 64, 0);
        projectile.tick();
        return projectile;
    }

    /**
     * Asserts exactly one sound is playing and returns it as tickable.
     */
    private AbstractTickableSoundInstance only() {
        assertEquals(1, sounds.playing().size());
        return (AbstractTickableSoundInstance) sounds.playing().get(0);
    }

    @Test
    void projectileLoopsStartWithinSixteenBlocksAndStopPastTwenty() {
        Map<EntityType<?>, Class<? extends AbstractTickableSoundInstance>> loops = Map.of(ModEntities.MONARCH_EXPLOSION_PROJECTILE, MonarchProjectileSound.class,
                ModEntities.SCAVENGER_PROJECTILE, ScavengerProjectileSound.class);
        loops.forEach((type, kind) -> {
            // At 17 blocks no loop starts. After moving to 15 blocks, three more ticks must start
            // exactly one loop.
            Entity projectile = shoot(type, 17);
            assertTrue(sounds.playing().isEmpty());
            camera.setPos(15, 64, 0);
            for (int i = 0; i < 3; i++) projectile.tick();
            AbstractTickableSoundInstance loop = assertInstanceOf(kind, only());
            assertTrue(loop.isLooping() && loop.getVolume() == 0.3F && loop.getPitch() == 0.75F);
            // Only the sound manager's tick runs here: the loop survives at 19.5 blocks and stops
            // at 20.5.
            for (double x : new double[] {19.5, 20.5}) {
                camera.setPos(x, 64, 0);
                sounds.tick();
                assertEquals(x < 20, sounds.isActive(loop));
            }
            camera.setPos(15, 64, 0);
            while (projectile.tickCount % 20 != 19) projectile.tick();
            assertTrue(sounds.playing().isEmpty());
            projectile.tick();
            assertInstanceOf(kind, only());
            // Stopped so the next map entry begins with nothing playing.
            sounds.stop(only());
        });
    }

    @Test
    void projectileLoopsStopOnALevelChangeOrWhenRemovedOrSilenced() {
        shoot(ModEntities.MONARCH_EXPLOSION_PROJECTILE, 10);
        AbstractTickableSoundInstance moved = only();
        // Switching the client level to the Nether must stop the loop on the next sound tick. The
        // original level is put back before the asserts.
        minecraft.level = new ClientLevel(Level.NETHER, level.registryAccess());
        sounds.tick();
        minecraft.level = level;
        assertTrue(moved.isStopped() && sounds.playing().isEmpty());
        shoot(ModEntities.SCAVENGER_PROJECTILE, 10).discard();
        sounds.tick();
        assertTrue(sounds.playing().isEmpty());
        shoot(ModEntities.MONARCH_EXPLOSION_PROJECTILE, 10).setSilent(true);
        sounds.tick();
        assertTrue(sounds.playing().isEmpty());
    }

    @Test
    void aSingerPlaysEachPhaseOnceInRangeAndStopsWhenThePhaseChanges() {
        SingerEntity singer = ModEntities.SINGER.create(level);
        singer.setPos(0, 64, 0);
        camera.setPos(16.5, 64, 0);
        // answerHorn must report true, starting the dig phase.
        assertTrue(singer.answerHorn());
        singer.tick();
        // At 16.5 blocks the dig sound does not start. At 15.5, three ticks start exactly one
        // transition sound, at the singer's reported volume.
        assertTrue(sounds.playing().isEmpty());
        camera.setPos(15.5, 64, 0);
        for (int i = 0; i < 3; i++) singer.tick();
        SingerTransitionSound dig = assertInstanceOf(SingerTransitionSound.class, only());
        assertTrue(dig.getSound() == ModSounds.SINGER_DIG && dig.getVolume() == singer.transitionSoundVolume());
        // Advancing game time by 60 ticks changes the phase, and the next tick stops the dig
        // sound. A second horn answer then plays the emerge sound.
        level.gameTime += 60;
        singer.tick();
        assertTrue(sounds.playing().isEmpty());
        assertTrue(singer.answerHorn());
        singer.tick();
        assertSame(ModSounds.SINGER_EMERGE, only().getSound());
    }
}
