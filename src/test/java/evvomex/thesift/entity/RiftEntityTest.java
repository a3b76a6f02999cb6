/*
 * Checks the rift entity on a test server: lighting its opening, carrying players across,
 * expiring, saving, being struck, being picked and being drawn. Each rift comes from the `rift`
 * helper, which loads a saved tag and then places and adds the entity. The tests then drive
 * `tick`, `RiftLightCleanup.tick` and the renderer by hand, moving `gameTime` forward to reach an
 * expiry. `RiftDirectory` and the cleanup queue hold state across calls, so `tearDown` discards
 * every loaded rift.
 */
package evvomex.thesift.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import evvomex.thesift.client.entity.RiftRenderState;
import evvomex.thesift.client.entity.RiftRenderer;
import evvomex.thesift.client.render.RiftRenderTypes;
import evvomex.thesift.network.RiftLoadingPayload;
import evvomex.thesift.world.RiftBackgrounds;
import evvomex.thesift.world.RiftDirectory;
import evvomex.thesift.world.RiftLightCleanup;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.TagValueStorage;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RiftEntityTest {
    /**
     * Every rift made by the helper is anchored here, so each light position and player offset
     * below is measured from this block.
     */
    private static final BlockPos ANCHOR = new BlockPos(300, 70, 300);
    private MinecraftServer server;
    private ServerLevel overworld;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        overworld = server.overworld();
        overworld.blocks.clear();
        overworld.entities.clear();
    }

    @AfterEach
    void tearDown() {
        // The directory outlives a single test, so rifts left in it would still be listed in the
        // next test.
        RiftDirectory.loaded().forEach(RiftEntity::discard);
        server.players.clear();
        overworld.unloadedChunks.clear();
    }

    /**
     * Builds a rift the way a saved world would, by loading `Anchor`, `LongAlongX` and `ExpiresAt`
     * from a tag. It then centres the rift on the anchor block before adding it, so the entity
     * sits at x+0.5, z+0.5 of ANCHOR.
     */
    private RiftEntity rift(boolean alongX, long expiresAt) {
        RiftEntity rift = ModEntities.RIFT.create(overworld);
        CompoundTag saved = new CompoundTag();
        saved.putLong("Anchor", ANCHOR.asLong());
        saved.putBoolean("LongAlongX", alongX);
        saved.putLong("ExpiresAt", expiresAt);
        rift.load(new TagValueStorage(saved));
        rift.setPos(ANCHOR.getX() + 0.5, ANCHOR.getY(), ANCHOR.getZ() + 0.5);
        overworld.addFreshEntity(rift);
        return rift;
    }

    /**
     * Lights the test expects for a rift whose long side runs along X: two blocks above the
     * anchor, and three blocks either way along X at that height.
     */
    private static final List<BlockPos> LIGHTS_X = List.of(ANCHOR.offset(0, 2, 0), ANCHOR.offset(-3, 2, 0), ANCHOR.offset(3, 2, 0));

    @Test
    void aRiftLightsItsOpeningAndCarriesPlayersInside() {
        RiftEntity rift = rift(true, overworld.getGameTime() + 100);
        assertTrue(RiftDirectory.loaded().toString().contains(rift.toString()));
        ServerPlayer inside = new ServerPlayer(overworld);
        // A player 3.5 along X is inside a rift that runs along X. The player at 3.5 along Z is
        // beside the same opening and must stay in the overworld.
        inside.setPos(ANCHOR.getX() + 3.5, ANCHOR.getY(), ANCHOR.getZ() + 0.5);
        ServerPlayer beside = new ServerPlayer(overworld);
        beside.setPos(ANCHOR.getX() + 0.5, ANCHOR.getY(), ANCHOR.getZ() + 3.5);
        server.players.add(inside);
        server.players.add(beside);
        rift.tick();
        for (BlockPos light : LIGHTS_X) assertSame(Blocks.LIGHT, overworld.getBlockState(light).getBlock());
        assertSame(server.getLevel(TheSiftDimension.LEVEL_KEY), inside.level());
        assertEquals(List.of(new RiftLoadingPayload(true, true)), inside.inbox);
        assertSame(overworld, beside.level());
        // Moves the clock exactly to `ExpiresAt` (start + 100), and the next tick is expected to
        // remove the rift.
        overworld.gameTime += 100;
        rift.tick();
        assertTrue(rift.isRemoved());
        assertFalse(RiftDirectory.loaded().toString().contains(rift.toString()));
        // Removing the rift does not clear its lights itself. Only the cleanup pass turns them
        // back to air.
        RiftLightCleanup.tick(server);
        for (BlockPos light : LIGHTS_X) assertTrue(overworld.getBlockState(light).isAir());
    }

    @Test
    void riftsKeepPlayersLightsAndWaterAndCloseOnlyToCreativeStrikes() {
        // With `LongAlongX` false the rift runs along Z, so its side lights fall at z ±3. A light
        // placed here beforehand is a player's own block and must never be claimed.
        BlockPos players = ANCHOR.offset(0, 2, 3);
        overworld.setBlock(players, Blocks.LIGHT.defaultBlockState(), 3);
        overworld.setBlock(ANCHOR.offset(0, 2, -3), Blocks.WATER.defaultBlockState(), 3);
        RiftEntity rift = rift(false, Long.MAX_VALUE);
        rift.tick();
        // Where water already stood, the rift's block is expected to be waterlogged rather than to
        // displace the water.
        assertTrue(overworld.getBlockState(ANCHOR.offset(0, 2, -3)).getValue(BlockStateProperties.WATERLOGGED));
        assertFalse(RiftLightCleanup.isManaged(overworld, players));
        ServerPlayer survivor = new ServerPlayer(overworld);
        DamageSource hit = new DamageSource(Holder.direct(new DamageType("player")), survivor);
        // Damage from a player only closes the rift when that player has `instabuild` set. The
        // survival hit returns false and leaves the rift in place.
        assertFalse(rift.hurtServer(overworld, hit, 5.0F));
        survivor.getAbilities().instabuild = true;
        assertTrue(rift.hurtServer(overworld, hit, 5.0F));
        assertTrue(rift.isRemoved());
        // After the strike the cleanup clears only the rift's centre light. The player's light and
        // the water survive.
        RiftLightCleanup.tick(server);
        assertSame(Blocks.LIGHT, overworld.getBlockState(players).getBlock());
        assertSame(Blocks.WATER, overworld.getBlockState(ANCHOR.offset(0, 2, -3)).getBlock());
        assertTrue(overworld.getBlockState(ANCHOR.offset(0, 2, 0)).isAir());
    }

    @Test
    void aRiftSavesItsPlaceAndDefaultsToItsOwnBlock() {
        RiftEntity rift = rift(true, 1234L);
        CompoundTag saved = new CompoundTag();
        rift.saveWithoutId(new TagValueStorage(saved));
        assertEquals(ANCHOR.asLong(), saved.getLongOr("Anchor", 0));
        assertTrue(saved.getBooleanOr("LongAlongX", false));
        assertEquals(1234L, saved.getLongOr("ExpiresAt", 0));
        // A rift created without a loaded tag, such as a summoned one, anchors on the block under
        // its position. For (5.5, 80, 7.5) that is (5, 80, 7). It runs along Z and never expires.
        RiftEntity summoned = ModEntities.RIFT.create(overworld);
        summoned.setPos(5.5, 80, 7.5);
        assertEquals(new BlockPos(5, 80, 7), summoned.getAnchorPos());
        assertFalse(summoned.isLongAlongX());
        assertEquals(Long.MAX_VALUE, summoned.getExpiresAt());
        // The default box is 7 long on Z, following its long side, and 5 tall.
        assertEquals(7.0, summoned.getBoundingBox().maxZ - summoned.getBoundingBox().minZ);
        assertEquals(5.0, summoned.getBoundingBox().maxY - summoned.getBoundingBox().minY);
    }

    @Test
    void theCleanupRetriesUnloadedChunksDropsLostWorldsAndSparesLiveRifts() {
        RiftEntity live = rift(true, overworld.getGameTime() + 1000);
        live.tick();
        // Queued lights belonging to a rift that is still live must be left alone by the cleanup.
        RiftLightCleanup.enqueue(overworld, LIGHTS_X);
        RiftLightCleanup.tick(server);
        assertSame(Blocks.LIGHT, overworld.getBlockState(LIGHTS_X.get(0)).getBlock());
        live.discard();
        // 300 >> 4 = 18, so this marks the anchor's chunk (18, 18) as unloaded. The cleanup must
        // then keep the entry and retry later instead of dropping it.
        overworld.unloadedChunks.add(new ChunkPos(ANCHOR.getX() >> 4, ANCHOR.getZ() >> 4));
        overworld.gameTime += 1000;
        RiftLightCleanup.tick(server);
        assertSame(Blocks.LIGHT, overworld.getBlockState(LIGHTS_X.get(0)).getBlock());
        assertTrue(RiftLightCleanup.isManaged(overworld, LIGHTS_X.get(0)));
        overworld.unloadedChunks.clear();
        RiftLightCleanup.tick(server);
        assertTrue(overworld.getBlockState(LIGHTS_X.get(0)).isAir());
        ServerLevel sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        // A tracked entry for a level that is no longer on the server is expected to be dropped on
        // the next pass.
        RiftLightCleanup.track(sift, List.of(new BlockPos(1, 1, 1)), 0L);
        server.levels.remove(TheSiftDimension.LEVEL_KEY);
        // The sift level is shared by every test on the host, so it is put back even if the
        // cleanup throws.
        try {
            RiftLightCleanup.tick(server);
        } finally {
            server.levels.put(TheSiftDimension.LEVEL_KEY, sift);
        }
        assertFalse(RiftLightCleanup.isManaged(sift, new BlockPos(1, 1, 1)));
    }

    @Test
    void onlyTheLocalCreativePlayerCanPickARiftThroughTheirOwnEyes() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer previous = minecraft.player;
        try {
            RiftEntity rift = rift(false, Long.MAX_VALUE);
            // No local player at all means not pickable. A survival local player is also refused.
            assertFalse(rift.isPickable());
            minecraft.player = new LocalPlayer(minecraft.level);
            assertFalse(rift.isPickable());
            minecraft.player.getAbilities().instabuild = true;
            assertTrue(rift.isPickable());
            // Picking is refused while the player is looking out through the rift itself as the
            // camera.
            minecraft.cameraEntity = rift;
            assertFalse(rift.isPickable());
        } finally {
            minecraft.cameraEntity = null;
            minecraft.player = previous;
        }
    }

    @Test
    void riftsDrawTheirOwnBackgroundWithTheShaderPackMarker() {
        RiftEntity rift = rift(true, Long.MAX_VALUE);
        // At tick 10 the opening is expected to be half grown (scale 0.5).
        rift.tickCount = 10;
        RiftRenderer renderer = new RiftRenderer(new EntityRendererProvider.Context());
        RiftRenderState state = renderer.createRenderState();
        renderer.extractRenderState(rift, state, 0.0F);
        assertEquals(0.5F, state.openScale);
        assertTrue(state.longAlongX && state.targetSift);
        assertEquals(RiftBackgrounds.variant(rift.getUUID()), state.backgroundVariant);
        List<int[]> colours = new ArrayList<>();
        List<Object> types = new ArrayList<>();
        // The collector records each render type submitted, and replays the geometry into a
        // consumer that keeps only the vertex colours.
        renderer.submit(state, new PoseStack(), (poses, type, geometry) -> {
            types.add(type);
            geometry.render(poses.last(), new VertexConsumer() {
                @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }
                @Override public VertexConsumer setColor(int r, int g, int b, int a) { colours.add(new int[] {r, g, b, a}); return this; }
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setOverlay(int overlay) { return this; }
                @Override public VertexConsumer setLight(int light) { return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
            });
        }, new CameraRenderState());
        // Exactly one submission is expected: the background type for this rift's own UUID-derived
        // variant.
        assertEquals(List.of(RiftRenderTypes.background(state.backgroundVariant)), types);
        assertTrue(RiftRenderTypes.isRiftPipeline(RiftRenderTypes.background(3).setup().pipeline()));
        // Sixteen colour calls are expected. Green and blue are fixed at 31 and 206, while red
        // spans both sides of 0.85 of full.
        assertEquals(16, colours.size());
        assertTrue(colours.stream().allMatch(c -> c[1] == 31 && c[2] == 206));
        assertTrue(colours.stream().anyMatch(c -> c[0] / 255.0 > 0.85) && colours.stream().anyMatch(c -> c[0] / 255.0 <= 0.85));
    }
}
