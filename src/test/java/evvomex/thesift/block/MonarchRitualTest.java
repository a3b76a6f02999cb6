/*
 * Tests the ritual pedestal: a soul block with a soulshale totem above it, eight ichor ring blocks
 * around it, royal sculk two blocks up and a sculkflower on top. Each test builds the pedestal on
 * the level that SiftHost's server exposes, then asserts on the level's recorded entities, block
 * states and sounds, sometimes after server ticks. Summoning needs one server tick after the
 * flower is placed. The royal sculk's ACTIVE state follows whether the pedestal is complete. setUp
 * empties the level and tearDown undoes what the tests change.
 */
package evvomex.thesift.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import evvomex.thesift.entity.MonarchEntity;
import evvomex.thesift.fluid.ModFluids;
import evvomex.thesift.sound.ModSounds;

import host.SiftHost;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MonarchRitualTest {
    /**
     * (8, 64, 8) is mid-chunk, so the whole 3x3 ring stays in chunk (0, 0). EDGE_SOUL at x=15 puts
     * its east ring column at x=16, which lies in chunk 16 >> 4 = 1, the EAST chunk.
     */
    private static final BlockPos SOUL = new BlockPos(8, 64, 8);
    private static final BlockPos EDGE_SOUL = new BlockPos(15, 64, 8);
    private static final ChunkPos EAST = new ChunkPos(1, 0);
    private static final BlockState SOURCE = ModFluids.ICHOR_BLOCK.defaultBlockState();
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        level = server.overworld();
        // Empties the level's recorded blocks, entities and sounds. Tests that compare the whole
        // sound list then count only their own sounds.
        level.blocks.clear();
        level.entities.clear();
        level.sounds.clear();
    }

    @AfterEach
    void tearDown() {
        // Reverts the shared state that tests change: added players, the PEACEFUL difficulty and
        // the EAST chunk marked as unloaded.
        server.players.clear();
        level.difficulty = Difficulty.NORMAL;
        level.unloadedChunks.remove(EAST);
    }

    /**
     * The royal sculk is placed last, so its placement sees a complete pedestal. That is why the
     * level records exactly one activate sound after this call.
     */
    private void pedestal(BlockPos soul, BlockState ring) {
        level.setBlock(soul, ModBlocks.SOUL_BLOCK.defaultBlockState(), 3);
        level.setBlock(soul.above(), ModBlocks.SOULSHALE_TOTEM.defaultBlockState(), 3);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0) level.setBlock(soul.offset(dx, 0, dz), ring, 3);
        level.setBlock(soul.above(2), ModBlocks.ROYAL_SCULK.defaultBlockState(), 3);
    }

    /**
     * The player goes on the server's player list and into the level's entities, so both the
     * advancement check and the targeting can find it.
     */
    private ServerPlayer player(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(x, y, z);
        server.players.add(player);
        level.addFreshEntity(player);
        return player;
    }

    private boolean painted(ServerPlayer player) {
        AdvancementHolder advancement = server.getAdvancements()
                .get(Identifier.fromNamespaceAndPath("the_sift", "the_sift/thats_the_guy_from_the_painting"));
        return player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    private List<MonarchEntity> monarchs() {
        return level.entities.stream().filter(MonarchEntity.class::isInstance).map(MonarchEntity.class::cast).toList();
    }

    private boolean active(BlockPos royal) {
        return level.getBlockState(royal).getValue(RoyalSculkBlock.ACTIVE);
    }

    @Test
    void aSculkflowerOnAFullPedestalSummonsTheMonarchOneTickLater() {
        // The near player is 4.5 blocks east of the soul block and the far player is 30.5 blocks
        // east. Only the near one should be targeted and get the advancement.
        ServerPlayer near = player(SOUL.getX() + 4.5, SOUL.getY(), SOUL.getZ() + 0.5);
        ServerPlayer far = player(SOUL.getX() + 30.5, SOUL.getY(), SOUL.getZ() + 0.5);
        pedestal(SOUL, SOURCE);
        level.setBlock(SOUL.above(3), ModBlocks.SCULKFLOWER.defaultBlockState(), 3);
        assertTrue(monarchs().isEmpty());

        server.tick();

        assertEquals(1, monarchs().size());
        MonarchEntity monarch = monarchs().get(0);
        assertEquals(SOUL.getX() + 0.5, monarch.getX(), 1e-9);
        // The monarch spawns at the centre of the soul block, raised 0.05 above its floor.
        assertEquals(SOUL.getY() + 0.05, monarch.getY(), 1e-9);
        assertEquals(SOUL.getZ() + 0.5, monarch.getZ(), 1e-9);
        assertSame(near, monarch.getTarget());
        assertTrue(painted(near));
        assertFalse(painted(far));
        // Checks that the whole y=0 layer (soul block and ring) is air, plus the centre column at
        // y=1..3 (totem, royal sculk, flower).
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int y = 0; y <= 3; y++)
                    if (y == 0 || dx == 0 && dz == 0)
                        assertTrue(level.getBlockState(SOUL.offset(dx, y, dz)).isAir(), "cleared " + dx + "," + y + "," + dz);
    }

    @Test
    void peacefulOrAFlowingRingBlockRefusesTheSummon() {
        level.difficulty = Difficulty.PEACEFUL;
        pedestal(SOUL, SOURCE);
        level.setBlock(SOUL.above(3), ModBlocks.SCULKFLOWER.defaultBlockState(), 3);
        server.tick();
        assertTrue(monarchs().isEmpty());
        // A refused summon leaves the flower in place.
        assertTrue(level.getBlockState(SOUL.above(3)).is(ModBlocks.SCULKFLOWER));

        level.difficulty = Difficulty.NORMAL;
        // The flower is removed first so that placing it again at 125 triggers a fresh check.
        level.setBlock(SOUL.above(3), Blocks.AIR.defaultBlockState(), 3);
        // A ring corner with LEVEL 1 is flowing ichor, not a source, so the ring is incomplete and
        // the soul block stays.
        level.setBlock(SOUL.offset(1, 0, 1), SOURCE.setValue(LiquidBlock.LEVEL, 1), 3);
        level.setBlock(SOUL.above(3), ModBlocks.SCULKFLOWER.defaultBlockState(), 3);
        server.tick();
        assertTrue(monarchs().isEmpty());
        assertTrue(level.getBlockState(SOUL).is(ModBlocks.SOUL_BLOCK));
    }

    @Test
    void royalSculkFollowsItsPedestalThroughBlockChanges() {
        BlockPos royal = SOUL.above(2);
        pedestal(SOUL, SOURCE);
        assertTrue(active(royal));
        assertEquals(List.of(ModSounds.ROYAL_SCULK_ACTIVATE), level.sounds);

        level.setBlock(SOUL.offset(-1, 0, 1), Blocks.AIR.defaultBlockState(), 3);
        assertFalse(active(royal));
        // Index 1 because the activate sound from building the pedestal is still at index 0.
        assertEquals(ModSounds.ROYAL_SCULK_DEACTIVATE, level.sounds.get(1));
    }

    @Test
    void everyPedestalPartReChecksTheRoyalSculk() {
        BlockPos royal = SOUL.above(2);
        pedestal(SOUL, SOURCE);
        // Replaces the totem, then the soul block, with stone and puts each back. The royal sculk
        // must switch off and on every time.
        for (BlockPos part : List.of(SOUL.above(), SOUL)) {
            BlockState kept = level.getBlockState(part);
            level.setBlock(part, Blocks.STONE.defaultBlockState(), 3);
            assertFalse(active(royal), "without " + kept);
            level.setBlock(part, kept, 3);
            assertTrue(active(royal), "with " + kept);
        }
        level.sounds.clear();
        // Removing the royal sculk itself still plays the deactivate sound.
        level.setBlock(royal, Blocks.AIR.defaultBlockState(), 3);
        assertEquals(List.of(ModSounds.ROYAL_SCULK_DEACTIVATE), level.sounds);
    }

    @Test
    void aPlacementOffTheServerThreadIsCheckedByItsScheduledTick() throws Exception {
        BlockPos royal = SOUL.above(2);
        pedestal(SOUL, SOURCE);
        level.setBlock(royal, Blocks.AIR.defaultBlockState(), 3);
        // The placement runs on a separate thread and completes before the asserts. It does not
        // activate the sculk right away, and one server tick does.
        Thread other = new Thread(() -> level.setBlock(royal, ModBlocks.ROYAL_SCULK.defaultBlockState(), 3));
        other.start();
        other.join();
        assertFalse(active(royal));
        server.tick();
        assertTrue(active(royal));
    }

    @Test
    void anUnloadedNeighbourChunkPostponesTheCheckWithoutLoadingIt() {
        BlockPos royal = EDGE_SOUL.above(2);
        // Marked unloaded before building, so the east ring column at x=16 sits in the unloaded
        // chunk.
        level.unloadedChunks.add(EAST);
        pedestal(EDGE_SOUL, SOURCE);
        server.tick();
        assertFalse(active(royal));
        // Asserts the postponed check did not load the chunk.
        assertTrue(level.unloadedChunks.contains(EAST));

        level.unloadedChunks.remove(EAST);
        // Once the chunk counts as loaded, at most twenty ticks must be enough for the postponed
        // check to activate the sculk.
        for (int i = 0; i < 20; i++) server.tick();
        assertTrue(active(royal));
    }
}
