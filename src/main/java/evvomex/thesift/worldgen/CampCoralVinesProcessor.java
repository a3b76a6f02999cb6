/*
 * A template processor that runs after per-block processing. It indexes every processed block by
 * position, fills loot containers with ichor when ichor is at or beside them, and moves vines to
 * the end of the list after recomputing their bottom faces against the template block below. The
 * result holds the non-vine blocks in their processed order, followed by the vines from highest to
 * lowest.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvomex.thesift.block.OvergrownWillowVinesBlock;
import evvomex.thesift.fluid.IchorWaterlogging;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class CampCoralVinesProcessor implements StructureProcessor {
    /**
     * The processor has no configuration, so the unit codec stores no fields and builds a fresh
     * instance when decoded.
     */
    public static final MapCodec<CampCoralVinesProcessor> CODEC =
            MapCodec.unit(CampCoralVinesProcessor::new);

    @Override public MapCodec<CampCoralVinesProcessor> codec() { return CODEC; }

    @Override
    public List<StructureTemplate.StructureBlockInfo> finalizeProcessing(
            ServerLevelAccessor level, BlockPos pivot, BlockPos templatePivot,
            List<StructureTemplate.StructureBlockInfo> originals,
            List<StructureTemplate.StructureBlockInfo> processed,
            StructurePlaceSettings settings) {
        // The map holds every processed block, vines included. If two entries share a position,
        // the later one wins.
        Map<BlockPos, BlockState> placed = new HashMap<>();
        List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>();
        List<StructureTemplate.StructureBlockInfo> vines = new ArrayList<>();
        for (StructureTemplate.StructureBlockInfo block : processed) {
            placed.put(block.pos(), block.state());
            if (block.state().getBlock() instanceof OvergrownWillowVinesBlock) vines.add(block);
            else blocks.add(block);
        }

        // Loot containers keep their NBT and are filled with ichor when the world fluid at
        // their position or a horizontally adjacent template block holds ichor.
        for (int i = 0; i < blocks.size(); i++) {
            StructureTemplate.StructureBlockInfo block = blocks.get(i);
            BlockState state = block.state();
            // Only blocks with NBT carrying a LootTable key, in a state that can hold ichor, are
            // considered.
            if (block.nbt() == null || !block.nbt().contains("LootTable")
                    || !IchorWaterlogging.canContain(state)) continue;
            // The world's current fluid at the target position is read before the template is
            // placed.
            boolean ichor = IchorWaterlogging.isIchor(level.getFluidState(block.pos()).getType());
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockState neighbour = placed.get(block.pos().relative(side));
                // Neighbours are looked up only among template blocks; a side outside the template
                // gives null and adds nothing. With |=, any single side is enough.
                ichor |= neighbour != null
                        && IchorWaterlogging.isIchor(neighbour.getFluidState().getType());
            }
            if (ichor) {
                // Replacing the entry at the same index keeps the list order, the position and the
                // NBT.
                blocks.set(i, new StructureTemplate.StructureBlockInfo(
                        block.pos(), IchorWaterlogging.fillState(state), block.nbt()));
            }
        }

        // Vines are appended from the highest down, each with its bottom faces refreshed
        // against the template block beneath it.
        vines.sort(Comparator.comparingInt(
                (StructureTemplate.StructureBlockInfo block) -> block.pos().getY()).reversed());
        for (StructureTemplate.StructureBlockInfo vine : vines) {
            // Support comes from the unrefreshed template states in the map, and a position with
            // no template block counts as air.
            BlockState support = placed.getOrDefault(vine.pos().below(), Blocks.AIR.defaultBlockState());
            BlockState state = OvergrownWillowVinesBlock.refreshBottomFaces(vine.state(), support);
            blocks.add(new StructureTemplate.StructureBlockInfo(vine.pos(), state, vine.nbt()));
        }
        return blocks;
    }
}
