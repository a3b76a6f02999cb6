/*
 * Grows sculk plant patches on a list of desert floor blocks. place sorts each floor position by
 * its block and by whether OrganicDesertShape marks its column as a pore edge. It then runs a few
 * randomly counted rounds of patch, each on a random member of one group, with that round's plant,
 * try count, radius and soils. patch lets SiftPlantPatches do the planting, then removes plants
 * standing on protected terrain and records the rest in SiftTerrainFeatureMemory.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.List;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** Dense living growth around pores and cartilage while leaving broad desert floors open. */
public final class OrganicDesertVegetation {
    private OrganicDesertVegetation() {}

    /**
     * A position can fall in both a block list and poreEdge, because those tests are separate. The
     * rounds are 5–7 cartilage sprout patches, 1–2 dry sprout patches, 1–3 pore-edge patches, and
     * a 1-in-4 chance of one grim bush patch on open floor. Returns true if any patch placed
     * something.
     */
    public static boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, List<BlockPos> floor) {
        var cartilage = new ArrayList<BlockPos>();
        var dry = new ArrayList<BlockPos>();
        var poreEdge = new ArrayList<BlockPos>();
        var open = new ArrayList<BlockPos>();
        for (var pos : floor) {
            BlockState state = level.getBlockState(pos);
            if (state.is(ModBlocks.HEALTHY_SCULK_CARTILAGE)) cartilage.add(pos);
            if (state.is(ModBlocks.DRY_HEALTHY_SCULK)) dry.add(pos);
            if (OrganicDesertShape.poreEdge(level.getSeed(), pos.getX(), pos.getZ())) poreEdge.add(pos);
            else open.add(pos);
        }
        boolean changed = false;
        // The list never changes inside the loop, so the emptiness test only skips the rounds and
        // keeps choose away from an empty list.
        for (int i = 0, n = 5 + random.nextInt(3); i < n && !cartilage.isEmpty(); i++) {
            changed |= patch(level, generator, random, choose(cartilage, random), ModBlocks.HEALTHY_SCULK_CARTILAGE_SPROUT,
                    64, 5, ModBlocks.HEALTHY_SCULK_CARTILAGE);
        }
        for (int i = 0, n = 1 + random.nextInt(2); i < n && !dry.isEmpty(); i++) {
            changed |= patch(level, generator, random, choose(dry, random), ModBlocks.DRY_HEALTHY_SCULK_SPROUTS,
                    48, 4, ModBlocks.DRY_HEALTHY_SCULK);
        }
        for (int i = 0, n = 1 + random.nextInt(3); i < n && !poreEdge.isEmpty(); i++) {
            var plant = random.nextBoolean() ? ModBlocks.HEALTHY_SCULK_SPROUTS : ModBlocks.GRIM_BUSH;
            changed |= patch(level, generator, random, choose(poreEdge, random), plant, 36, 5,
                    ModBlocks.HEALTHY_SCULK_CARTILAGE, ModBlocks.HEALTHY_SCULK_PORES, ModBlocks.DRY_HEALTHY_SCULK);
        }
        if (!open.isEmpty() && random.nextInt(4) == 0) {
            changed |= patch(level, generator, random, choose(open, random), ModBlocks.GRIM_BUSH, 28, 5,
                    ModBlocks.HEALTHY_SCULK_CARTILAGE, ModBlocks.DRY_HEALTHY_SCULK);
        }
        return changed;
    }

    private static BlockPos choose(List<BlockPos> positions, RandomSource random) {
        return positions.get(random.nextInt(positions.size()));
    }

    private static boolean patch(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos floor,
            Block plant, int tries, int radius, Block... soils) {
        var origin = floor.above();
        // Plants go one block above the floor block; when SiftPlantPatches places nothing, the box
        // is not scanned.
        if (!SiftPlantPatches.place(level, generator, random, origin, plant, tries, radius, soils)) return false;
        // The scan covers the whole radius square and two blocks up and down, so plants of this
        // kind already present there are handled too.
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) for (int y = -2; y <= 2; y++) {
            var pos = origin.offset(x, y, z);
            if (!level.getBlockState(pos).is(plant)) continue;
            if (SiftTerrainFeatureMemory.isProtectedTerrain(pos.getX(), pos.getY() - 1, pos.getZ()))
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            else SiftTerrainFeatureMemory.organicPlant(pos);
        }
        return true;
    }
}
