/*
 * Groups cave-floor positions into vertical bands 14 blocks tall and scatters small patches of one
 * plant type on every band that holds at least four floors. In each band it picks up to three
 * patch centres at least six blocks apart horizontally and rolls a weighted plant choice for each
 * one. It then tries to place four to seven plants on nearby floors at the centre's height or one
 * block above or below it. It returns true if at least one plant was set.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

final class SiftslateCavePlants {
    private SiftslateCavePlants() {}

    static boolean decorate(WorldGenLevel level, RandomSource random, List<BlockPos> floorSurfaces) {
        // A TreeMap visits the bands from the lowest to the highest, so the random draws are used
        // in a fixed order for the same input.
        Map<Integer, List<BlockPos>> layers = new TreeMap<>();
        for (BlockPos surface : floorSurfaces) {
            // floorDiv keeps negative heights in the right band: y = -1 gives band -1, where plain
            // division would give band 0.
            layers.computeIfAbsent(Math.floorDiv(surface.getY(), 14),
                    ignored -> new ArrayList<>()).add(surface);
        }
        boolean placed = false;
        for (List<BlockPos> layer : layers.values()) {
            if (layer.size() < 4) continue;
            // The packed-long key lets a candidate (x, y, z) be matched to a real floor with one
            // lookup.
            Map<Long, BlockPos> surfaceLookup = new HashMap<>();
            for (BlockPos surface : layer) surfaceLookup.put(surface.asLong(), surface);
            List<BlockPos> centres = new ArrayList<>();
            // One patch per 96 floors, plus one, capped at three: 95 floors give 1 patch, 96 give
            // 2 and 300 give 3.
            int patches = Math.min(3, 1 + layer.size() / 96);
            for (int patch = 0; patch < patches; patch++) {
                BlockPos centre = null;
                for (int attempts = 0; attempts < 24 && centre == null; attempts++) {
                    BlockPos candidate = layer.get(random.nextInt(layer.size()));
                    boolean separated = true;
                    for (BlockPos previous : centres) {
                        int dx = previous.getX() - candidate.getX();
                        int dz = previous.getZ() - candidate.getZ();
                        // The squared distance must be at least 36, so centres sit at least 6
                        // blocks apart. The first centre always passes because the list is still
                        // empty.
                        separated &= dx * dx + dz * dz >= 36;
                    }
                    if (separated) centre = candidate;
                }
                // After 24 rejected candidates the patch is skipped, so a crowded band can end up
                // with fewer patches.
                if (centre == null) continue;
                centres.add(centre);
                int roll = random.nextInt(100);
                // The roll of 0 to 99 splits as 62% stalks, 18% dry sprouts, 14% sprouts and 2%
                // for each of the three overgrown plants.
                Block plant = roll < 62 ? ModBlocks.SIFTSLATE_STALKS
                        : roll < 80 ? ModBlocks.DRY_HEALTHY_SCULK_SPROUTS
                        : roll < 94 ? ModBlocks.HEALTHY_SCULK_SPROUTS
                        : roll < 96 ? ModBlocks.OVERGROWN_FRONDS
                        : roll < 98 ? ModBlocks.OVERGROWN_CHARD
                        : ModBlocks.OVERGROWN_STALKS;
                // Four to seven plants are wanted, but only 48 tries are made, so a patch can come
                // out smaller.
                int remaining = 4 + random.nextInt(4);
                for (int attempts = 0; attempts < 48 && remaining > 0; attempts++) {
                    // The difference of two draws from 0 to 3 gives an offset from -3 to 3 that
                    // favours values near the centre, for example 0 comes up 4 times in 16.
                    int x = centre.getX() + random.nextInt(4) - random.nextInt(4);
                    int z = centre.getZ() + random.nextInt(4) - random.nextInt(4);
                    // The same height is tried first, then one block up, then one block down. The
                    // first floor that accepts a plant ends the search for this try.
                    for (int drop : new int[]{0, 1, -1}) {
                        BlockPos surface = surfaceLookup.get(
                                BlockPos.asLong(x, centre.getY() + drop, z));
                        if (surface == null) continue;
                        BlockPos position = surface.above();
                        BlockState state = plant.defaultBlockState();
                        if (level.isEmptyBlock(position) && level.ensureCanWrite(position)
                                && state.canSurvive(level, position)) {
                            // Only UPDATE_CLIENTS is passed, so no neighbour updates are triggered
                            // during generation.
                            level.setBlock(position, state, Block.UPDATE_CLIENTS);
                            remaining--;
                            placed = true;
                            break;
                        }
                    }
                }
            }
        }
        return placed;
    }
}
