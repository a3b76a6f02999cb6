// Stand-in for Minecraft's BlockIgnoreProcessor: leaves the listed blocks out of a placement.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;

/**
 * Unlike Minecraft's, which drops ignored blocks one at a time and encodes its block list, this
 * filters in finalizeProcessing and its codec carries no data.
 */
public class BlockIgnoreProcessor implements StructureProcessor {
    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = List.copyOf(toIgnore); }

    @Override public MapCodec<BlockIgnoreProcessor> codec() { return MapCodec.unit(() -> this); }

    @Override
    public List<StructureTemplate.StructureBlockInfo> finalizeProcessing(ServerLevelAccessor level, BlockPos offset, BlockPos pivot,
            List<StructureTemplate.StructureBlockInfo> original, List<StructureTemplate.StructureBlockInfo> processed, StructurePlaceSettings settings) {
        return processed.stream().filter(info -> !toIgnore.contains(info.state().getBlock())).toList();
    }
}
