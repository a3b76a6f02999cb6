// Stand-in for Minecraft's StructureTemplate: its size and blocks by offset, placed as they are.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's, placement here turns blocks about the offset and never about the pivot,
 * ignores mirror, random and entities, and always returns true. transform ignores the mirror too.
 * getBoundingBox spans the placed blocks, not the template size, and gives a one-block box at the
 * offset when there are none.
 */
public class StructureTemplate {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i getSize() { return size; }

    /** Sets each block, turned by the settings' rotation about the offset. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        java.util.List<StructureBlockInfo> placed = placed(offset, settings);
        for (StructureProcessor processor : settings.getProcessors()) placed = processor.finalizeProcessing(level, offset, pivot, placed, placed, settings);
        for (StructureBlockInfo info : placed) level.setBlock(info.pos(), info.state(), flags);
        return true;
    }

    /** The position turned about the pivot. */
    public static BlockPos transform(BlockPos pos, net.minecraft.world.level.block.Mirror mirror, net.minecraft.world.level.block.Rotation rotation, BlockPos pivot) {
        return pos.subtract(pivot).rotate(rotation).offset(pivot);
    }

    /** The blocks of one kind as they would be placed. */
    public java.util.List<StructureBlockInfo> filterBlocks(BlockPos offset, StructurePlaceSettings settings, net.minecraft.world.level.block.Block block) {
        return placed(offset, settings).stream().filter(info -> info.state().is(block)).toList();
    }

    /** The box the placed blocks fill. */
    public net.minecraft.world.level.levelgen.structure.BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos offset) {
        return placed(offset, settings).stream().map(info -> new net.minecraft.world.level.levelgen.structure.BoundingBox(info.pos().getX(), info.pos().getY(),
                        info.pos().getZ(), info.pos().getX(), info.pos().getY(), info.pos().getZ()))
                .reduce(net.minecraft.world.level.levelgen.structure.BoundingBox::encapsulating)
                .orElse(new net.minecraft.world.level.levelgen.structure.BoundingBox(offset.getX(), offset.getY(), offset.getZ(), offset.getX(), offset.getY(), offset.getZ()));
    }

    private java.util.List<StructureBlockInfo> placed(BlockPos offset, StructurePlaceSettings settings) {
        java.util.List<StructureBlockInfo> placed = new java.util.ArrayList<>();
        blocks.forEach((pos, state) -> placed.add(new StructureBlockInfo(offset.offset(pos.rotate(settings.getRotation())), state.rotate(settings.getRotation()), null)));
        return placed;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {}
}
