// Stand-in for Minecraft's StructurePoolElement: one template, placed rotated about its origin through a processor list.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Unlike Minecraft's abstract element with one subclass per kind, this stub is a single concrete
 * element that sets its template's blocks itself, with flag 2, no block entity data and only the
 * blocks inside the chunk box, and it runs processors only through finalizeProcessing, with no
 * per-block step.
 */
public class StructurePoolElement {
    private final Identifier template;
    private final Holder<StructureProcessorList> processors;

    private StructurePoolElement(Identifier template, Holder<StructureProcessorList> processors) {
        this.template = template;
        this.processors = processors;
    }

    public static Function<StructureTemplatePool.Projection, StructurePoolElement> single(String id, Holder<StructureProcessorList> processors) {
        return projection -> new StructurePoolElement(Identifier.parse(id), processors);
    }

    public int getGroundLevelDelta() { return 0; }

    public BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos position, Rotation rotation) {
        StructureTemplate found = template(templates);
        BlockPos a = position.offset(BlockPos.ZERO.rotate(rotation));
        BlockPos b = position.offset(new BlockPos(found.size.getX() - 1, found.size.getY() - 1, found.size.getZ() - 1).rotate(rotation));
        return new BoundingBox(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public void place(StructureTemplateManager templates, WorldGenLevel level, BlockPos position, Rotation rotation, BoundingBox chunkBox) {
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
        List<StructureTemplate.StructureBlockInfo> original = new ArrayList<>();
        template(templates).blocks.forEach((pos, state) -> original.add(new StructureTemplate.StructureBlockInfo(position.offset(pos.rotate(rotation)), state, null)));
        List<StructureTemplate.StructureBlockInfo> processed = original;
        for (StructureProcessor processor : processors.value().list()) processed = processor.finalizeProcessing(level, position, BlockPos.ZERO, original, processed, settings);
        for (StructureTemplate.StructureBlockInfo info : processed) {
            if (chunkBox.isInside(info.pos())) level.setBlock(info.pos(), info.state().mirror(settings.getMirror()).rotate(rotation), 2);
        }
    }

    private StructureTemplate template(StructureTemplateManager templates) {
        return templates.get(template).orElseThrow(() -> new IllegalStateException("Missing template " + template));
    }
}
