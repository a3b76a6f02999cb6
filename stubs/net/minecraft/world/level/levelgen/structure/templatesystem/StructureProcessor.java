// Stand-in for Minecraft's StructureProcessor: rewrites a template's block list before it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Unlike Minecraft's, this has no per-block processBlock hook, so finalizeProcessing is the only
 * one.
 */
public interface StructureProcessor {
    MapCodec<? extends StructureProcessor> codec();

    default List<StructureTemplate.StructureBlockInfo> finalizeProcessing(ServerLevelAccessor level, BlockPos offset, BlockPos pivot,
            List<StructureTemplate.StructureBlockInfo> original, List<StructureTemplate.StructureBlockInfo> processed, StructurePlaceSettings settings) {
        return processed;
    }
}
